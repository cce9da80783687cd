import jagdx.IDirect3DBaseTexture;
import jagdx.IDirect3DCubeTexture;
import jagdx.PixelBuffer;
import jagdx.te;

final class CubeMapTexture extends TextureBase implements CubeTexture {

	private IDirect3DCubeTexture cubeTexture;
	/**
	 * Edge length in pixels of each square face; it sizes the lock rectangle and each copied row.
	 */
	private int faceSize;

	final IDirect3DBaseTexture getBaseTexture(int i) {
		if (i > -60)
			cubeTexture = (IDirect3DCubeTexture) null;
		return cubeTexture;
	}

	public final void setState(PlayerInput playerInput, byte i) {
		super.setState(playerInput, (byte) -105);
		int check = 23 % ((2 - i) / 53);
	}

	public final void enqueueUpload(int i) {
		if (i != 9901)
			return;
		toolkit.updateTexture(this, 7);
	}

	CubeMapTexture(GraphicsDevice device, int textureSize, boolean mipmaps, int textureData[][]) {
		super(device, PlasmaTexture.rgbaFormat, TextureFormat.cubeFormat, mipmaps && device.supportsAutoMipmaps,
				textureSize * (6 * textureSize));
		faceSize = textureSize;
		// Usage 1024 asks the device to generate the mipmap chain itself
		if (!autoMipmaps)
			cubeTexture = toolkit.d3dDevice.createCubeTexture(faceSize, 1, 0, 21, 1);
		else
			cubeTexture = toolkit.d3dDevice.createCubeTexture(faceSize, 0, 1024, 21, 1);
		PixelBuffer pixelBuffer = toolkit.pixelBuffer;
		// A face whose lock fails is skipped and left unfilled; each face is unlocked before the
		// next lock reuses the one shared buffer.
		for (int face = 0; 6 > face; face++)
			if (te.a(2005530599, cubeTexture.LockRect(face, 0, 0, 0, faceSize, faceSize, 0, pixelBuffer))) {
				int rowPitch = pixelBuffer.getRowPitch();
				// A pitch of four bytes per pixel means rows are contiguous, so the face copies in
				// one call (faceSize 64, pitch 256); otherwise row r copies from r*faceSize to
				// r*rowPitch.
				if (4 * faceSize == rowPitch)
					pixelBuffer.a(textureData[face], 0, 0, faceSize * faceSize);
				else
					for (int row = 0; row < faceSize; row++)
						pixelBuffer.a(textureData[face], row * faceSize, rowPitch * row, faceSize);
				cubeTexture.UnlockRect(face, 0);
			}
	}
}

import jagdx.IDirect3DBaseTexture;

/**
 * Base of the Direct3D toolkit's textures (DirectTexture, CubeMapTexture): the toolkit, the texel
 * layout and component type of its data, whether the device builds its mipmaps, and the filter
 * and addressing that the toolkit applies when it binds the texture.
 */
abstract class TextureBase implements Texturable {
	GraphicsDevice toolkit;
	FaultSentinel dataFormat;
	TextureFormat textureFormat;
	boolean autoMipmaps;
	int texelCount;
	PlayerInput filter;
	TextureUnit wrapMode;

	TextureBase(GraphicsDevice device, FaultSentinel dataFormat, TextureFormat textureFormat, boolean autoMipmaps, int texelCount) {
		toolkit = device;
		this.dataFormat = dataFormat;
		this.textureFormat = textureFormat;
		this.autoMipmaps = autoMipmaps;
		this.texelCount = texelCount;
	}

	abstract IDirect3DBaseTexture getBaseTexture(int guard);

	public void setState(PlayerInput filter, byte guard) {
		this.filter = filter;
	}

	public void setWrapMode(TextureUnit mode, byte guard) {
		wrapMode = mode;
	}
}

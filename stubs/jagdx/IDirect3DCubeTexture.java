// Stand-in for the Direct3D binding's cube texture: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public final class IDirect3DCubeTexture extends IDirect3DBaseTexture {
	public native int LockRect(int face, int level, int x, int y, int width, int height, int flags, PixelBuffer pixels);

	public native int UnlockRect(int face, int level);
}

// Stand-in for the Direct3D binding's texture: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public final class IDirect3DTexture extends IDirect3DBaseTexture {
	public native int LockRect(int level, int x, int y, int width, int height, int flags, PixelBuffer pixels);

	public native int UnlockRect(int level);
}

// Stand-in for the Direct3D binding's swap chain: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public final class IDirect3DSwapChain {
	/** Releases the swap chain. */
	public native void a(byte code);

	public native int Present(int flags);

	/** The back buffer at index. */
	public native IDirect3DSurface a(int index, int type);
}

// Stand-in for the Direct3D binding's surface: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public final class IDirect3DSurface {
	/** Releases the surface. */
	public native void a(byte code);
}

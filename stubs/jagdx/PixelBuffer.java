// Stand-in for the Direct3D binding's locked-pixels view: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

public final class PixelBuffer {
	/** Bytes from one row of the locked area to the next. */
	public native int getRowPitch();

	/** Copies count ints from source at sourceOffset to the locked area at byte offset. */
	public native void a(int[] source, int sourceOffset, int offset, int count);

	/** Copies count bytes from source at sourceOffset to the locked area at byte offset. */
	public native void a(byte[] source, int sourceOffset, int offset, int count);
}

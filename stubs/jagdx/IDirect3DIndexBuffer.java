// Stand-in for the Direct3D binding's index buffer: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

import jaclib.memory.Buffer;

public final class IDirect3DIndexBuffer {
	/** Releases the buffer. */
	public native void a(byte code);

	public native int Lock(int offset, int length, int flags, Buffer locked);

	public native int Unlock();
}

// Stand-in for the Direct3D binding's vertex buffer: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jagdx;

import jaclib.memory.Buffer;
import jaclib.memory.Source;

public final class IDirect3DVertexBuffer {
	/** Releases the buffer. */
	public native void a(byte code);

	public native int Lock(int offset, int length, int flags, Buffer locked);

	public native int Unlock();

	/** Copies length bytes from source into the buffer at offset. */
	public native boolean a(Source source, int sourceOffset, int offset, int length, int flags);
}

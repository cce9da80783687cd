// Stand-in for the OpenGL binding's mapped buffer object: its library is not on this machine, so every call throws UnsatisfiedLinkError.
package jaggl;

import jaclib.memory.Buffer;

public final class MapBuffer extends Buffer {
	/** Whether a buffer is mapped now. */
	public native boolean a();

	/** Maps size bytes of the buffer bound to target with the given access. */
	public native boolean a(int target, int size, int access);

	/** Unmaps the buffer. */
	public native boolean b();
}

// Stand-in for the Microsoft JVM's DirectSound buffer: a Microsoft JVM's native part, absent on this JVM, so every call throws UnsatisfiedLinkError.
package com.ms.directX;

public final class DirectSoundBuffer {
	public native void play(int flags);

	public native void stop();

	public native void setCurrentPosition(int position);

	public native void getCurrentPosition(DSCursors cursors);

	public native void writeBuffer(int offset, int length, byte[] data, int flags);
}

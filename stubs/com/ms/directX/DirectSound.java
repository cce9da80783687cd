// Stand-in for the Microsoft JVM's DirectSound: a Microsoft JVM's native part, absent on this JVM, so every call throws UnsatisfiedLinkError.
package com.ms.directX;

import java.awt.Component;

public final class DirectSound {
	public native void initialize(Object device);

	public native void setCooperativeLevel(Component window, int level);

	public native DirectSoundBuffer createSoundBuffer(DSBufferDesc description, WaveFormatEx format);
}

// Stand-in for the Microsoft JVM's DirectDraw: a Microsoft JVM's native part, absent on this JVM, so every call throws UnsatisfiedLinkError.
package com.ms.directX;

import com.ms.com.IUnknown;

import java.awt.Component;

public final class DirectDraw {
	public native void initialize(Object device);

	public native void setCooperativeLevel(Component window, int level);

	public native void setDisplayMode(int width, int height, int bitCount, int refreshRate, int flags);

	public native void restoreDisplayMode();

	public native void enumDisplayModes(int flags, DDSurfaceDesc filter, IUnknown context, IEnumModesCallback callback);
}

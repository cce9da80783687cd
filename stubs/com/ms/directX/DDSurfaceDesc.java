// Stand-in for the Microsoft JVM's DirectDraw surface description: the fields the client reads.
package com.ms.directX;

public final class DDSurfaceDesc {
	public int width;
	public int height;
	public int rgbBitCount;
	public int refreshRate;
}

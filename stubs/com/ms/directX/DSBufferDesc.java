// Stand-in for the Microsoft JVM's DirectSound buffer description: the fields the client fills in.
package com.ms.directX;

public final class DSBufferDesc {
	public int flags;
	public int bufferBytes;
}

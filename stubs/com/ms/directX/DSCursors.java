// Stand-in for the Microsoft JVM's DirectSound cursor pair: the field the client reads.
package com.ms.directX;

public final class DSCursors {
	public int write;
}

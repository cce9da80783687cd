// Stand-in for the Microsoft JVM's root handles: a Microsoft JVM's native part, absent on this JVM, so every call throws UnsatisfiedLinkError.
package com.ms.dll;

public final class Root {
	/** Keeps o reachable while native code holds it, and gives its handle. */
	public static native int alloc(Object o);
}

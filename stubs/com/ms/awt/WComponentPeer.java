// Stand-in for the Microsoft JVM's AWT component peer: nothing on this JVM implements it.
package com.ms.awt;

public interface WComponentPeer {
	int getHwnd();

	int getTopHwnd();
}

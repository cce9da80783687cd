// Stand-in for the Microsoft JVM's user32.dll binding: a Microsoft JVM's native part, absent on this JVM, so every call throws UnsatisfiedLinkError.
package com.ms.win32;

import com.ms.dll.Callback;

public final class User32 {
	public static native int CallWindowProc(int procedure, int window, int message, int wParam, int lParam);

	public static native int GetWindowLong(int window, int index);

	public static native int LoadCursor(int instance, int cursor);

	public static native int SendMessage(int window, int message, int wParam, int lParam);

	public static native int SetCursor(int cursor);

	public static native boolean SetCursorPos(int x, int y);

	public static native int SetWindowLong(int window, int index, int value);

	public static native int SetWindowLong(int window, int index, Callback procedure);
}

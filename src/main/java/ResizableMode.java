/** Whether the window layout is a resizable one (display mode 2 or more); WindowLayout sets it. */
final class ResizableMode {
	static boolean enabled;
}

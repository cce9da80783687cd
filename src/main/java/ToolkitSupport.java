/** Toolkit memory needs. */
final class ToolkitSupport {
	/** Whether toolkit type is a hardware one, which wants more memory than the pure-Java one (6140). */
	static final boolean isSupported(int type, int check) {
		return type != 0;
	}
}

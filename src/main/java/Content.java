/** Flag tests for scripts. */
final class Content {
	/** Whether bit of flags is set (5428). */
	static final boolean isUnlocked(int bit, boolean check, int flags) {
		return (flags & 1 << bit) != 0;
	}
}

/** The cycle at which the eased camera move of mode 5 began. */
final class TransitionStart {
	static int time;
}

/** Ticks since WidgetFocus.pending was set. */
final class FocusDelay {
	static int ticks;
}

/** A component waiting to be redrawn 15 ticks after it was set (FocusDelay counts them). */
final class WidgetFocus {
	static ObjectDefinition pending;
}

/** The smallest game view width that scripts allow (6202). */
final class ViewportSize {
	static short minWidth = 1;
}

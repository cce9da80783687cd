/** The smallest game view height that scripts allow (6202). */
final class ViewportHeight {
	static short minHeight = 1;
}

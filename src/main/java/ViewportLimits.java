/** The largest game view height that scripts allow (6202). */
final class ViewportLimits {
	static short maxHeight = 32767;
}

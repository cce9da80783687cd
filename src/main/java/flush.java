/** The left edge, in map units, of the main world-map view that the overview outlines (GradientPalette). */
final class flush {
	static int flushCount;
}

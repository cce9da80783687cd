/** The width, in map units, of the main world-map view that the overview outlines (GradientPalette). */
final class SpawnStats {
	static int spawnTotal;
}

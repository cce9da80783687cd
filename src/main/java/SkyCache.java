/** Sky gradient derived from the scene lighting; null until rebuilt. */
final class SkyCache {
	static int[] gradient;
}

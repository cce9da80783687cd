/** Fog colour table derived from the scene lighting; null until rebuilt. */
final class FogCache {
	static int[] table;
}

/** Shadow map derived from the scene lighting; null until rebuilt. */
final class ShadowCache {
	static byte[][] map;
}

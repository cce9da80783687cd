/** Scene tile size as a shift: a tile spans 1 << tileShift fine units. */
final class SceneConfig {
	static int tileShift;
}

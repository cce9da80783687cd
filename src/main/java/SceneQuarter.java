/** A quarter of one scene tile, in fine units. */
final class SceneQuarter {
	static int value;
}

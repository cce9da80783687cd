/** Half the diagonal of one scene tile, in fine units. */
final class SceneRadius {
	static int diagonal;
}

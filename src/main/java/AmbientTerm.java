/** Number of scene tiles marked visible this frame and not drawn yet. */
final class AmbientTerm {
	static int visibleTileCount;
}

/** Render options, and the world map tile y under the pointer. */
final class RenderOptions {
	/** The map tile y under the pointer on the world map (5208). */
	static int mapMouseY = -1;
}

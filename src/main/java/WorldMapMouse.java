/** The world map tile under the pointer. */
final class WorldMapMouse {
	/** The map tile x under the pointer on the world map (5208); its y is RenderOptions.mapMouseY. */
	static int x = -1;
}

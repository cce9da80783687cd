/** One-plane underwater terrain and locs of the loaded map area, or null when there is none. */
final class UnderwaterScene {
	static TileDrawer scene;
}

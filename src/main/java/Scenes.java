/** Terrain and locs of the loaded map area, built by StaticElementLoader.loadStatics. */
final class Scenes {
	static TileDrawer main;
}

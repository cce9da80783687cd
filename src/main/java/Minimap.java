/** The minimap's part of a region load (StaticElementLoader.loadStatics). */
final class Minimap {
	/**
	 * Called with the loaded map's size in 16-tile units before the region is built. The first
	 * commit shows only this call, so what it does is not recovered; it does nothing: rebuild draws
	 * the minimap of the map's 104 tiles without it.
	 */
	static final void resize(int length, byte check, int width) {
	}

	/**
	 * Draws the minimap of the new region: the plane it showed is forgotten, so that
	 * MenuHandler.handleInput asks again while the locs are not yet ready.
	 */
	static final void rebuild(byte check) {
		SphereMapEffect.cachedIndex = -1;
		GameClock.update(check);
	}
}

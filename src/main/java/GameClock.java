/**
 * The game's loop cycle, one a client tick, and clock state.
 */
final class GameClock {
	static int cycle;
	// The clear limit that SceneRenderer3 hands to SceneRenderer2.renderScene each frame.
	static int sceneData;
	static long currentTime;
	static boolean started;
	static IntCache intCache;
	static IntCache altIntCache;

	/**
	 * Draws the minimap for the player's plane (MenuHandler asks once the plane has changed); once
	 * every tile is ready, SphereMapEffect.cachedIndex holds the plane it shows.
	 */
	static final void update(byte check) {
		if (TerrainRegion.renderMinimap(ConfigEntry.createCount, LocationSpawn.activeRenderer, check)) {
			SphereMapEffect.cachedIndex = ConfigEntry.createCount;
		}
	}
}

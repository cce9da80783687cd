/**
 * Picks the world the next game login goes to (ScriptInterpreter 6503, in the lobby).
 */
final class WorldSwitch {
	/** False when the list holds no such world; else the server record points at its host. */
	static final boolean request(int check, int worldId, String text) {
		WorldEntry world = WorldList.find(worldId, (byte) 67);
		if (world == null) {
			return false;
		}
		ConfigStore.store.host = world.host;
		ConfigStore.store.worldId = world.id;
		return true;
	}
}

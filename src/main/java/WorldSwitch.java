/**
 * Picks the world the next game login goes to (ScriptInterpreter 6503, in the lobby).
 */
final class WorldSwitch {
	/**
	 * False when the list holds no such world; else the server record points at its host and at
	 * the ports of its id, as the start gives them (40000 and 50000 plus the world).
	 */
	static final boolean request(int check, int worldId, String text) {
		WorldEntry world = WorldList.find(worldId, (byte) 67);
		if (world == null) {
			return false;
		}
		ConfigStore.store.host = world.host;
		ConfigStore.store.worldId = world.id;
		ConfigStore.store.primaryPort = 40000 + world.id;
		ConfigStore.store.secondaryPort = 50000 + world.id;
		return true;
	}
}

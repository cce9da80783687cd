/** The plane the local player stands on, and how many NPCs of NpcList.indices carry an update this cycle. */
final class WorldState {
	static int plane;
	static int npcUpdateCount;
	/** The player's preferences, the same object as Preferences.instance (Preferences.load keeps both). */
	static Preferences settings = Preferences.instance;
}

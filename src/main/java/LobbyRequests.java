/** World list sorting for the lobby. */
final class LobbyRequests {
	/**
	 * Sorts the world list (6507) by the primary key, then by the secondary one, each ascending or
	 * not. Keys: 0 world id, 1 population, 2 activity, 3 country, 4 flags.
	 */
	static final void send(int secondaryKey, int primaryKey, boolean secondaryAscending, boolean primaryAscending, int check) {
		WorldEntry[] worlds = WorldList.worlds;
		for (int i = 1; i < worlds.length; i++) {
			WorldEntry world = worlds[i];
			int j = i - 1;
			while (j >= 0 && compare(worlds[j], world, primaryKey, primaryAscending, secondaryKey, secondaryAscending) > 0) {
				worlds[j + 1] = worlds[j];
				j--;
			}
			worlds[j + 1] = world;
		}
	}

	private static int compare(WorldEntry a, WorldEntry b, int primaryKey, boolean primaryAscending, int secondaryKey, boolean secondaryAscending) {
		int order = compare(a, b, primaryKey);
		if (order != 0) {
			return primaryAscending ? order : -order;
		}
		order = compare(a, b, secondaryKey);
		return secondaryAscending ? order : -order;
	}

	private static int compare(WorldEntry a, WorldEntry b, int key) {
		if (key == 1) {
			return a.population - b.population;
		}
		if (key == 2) {
			return String.valueOf(a.activity).compareTo(String.valueOf(b.activity));
		}
		if (key == 3) {
			return a.country - b.country;
		}
		if (key == 4) {
			return a.flags - b.flags;
		}
		return a.id - b.id;
	}
}

/**
 * One world of the lobby's world list.
 */
final class WorldEntry {
	/** Its place in the list. */
	int index;
	int id;
	int country;
	int flags;
	int population;
	String activity;
	String host;

	final Country getLocation(int check) {
		return WorldList.countries[country];
	}
}

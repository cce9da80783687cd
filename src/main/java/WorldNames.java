/**
 * World names from the last world-list fetch.
 */
final class WorldNames {
	static String[] names;
}

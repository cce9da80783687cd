/** The first archive that holds the SharedTable ids. */
final class PrimaryStore {
	static GroupCache cache;
}

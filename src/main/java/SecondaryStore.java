/** The second archive that holds the SharedTable ids. */
final class SecondaryStore {
	static GroupCache cache;
}

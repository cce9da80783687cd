/** The struct loader, as param lookups name it (4500). */
final class StructStore {
	static StructLoader store = StructLoader.instance;
}

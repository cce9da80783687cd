/** Slot indexes of the named global particle effectors by name key (NameCheck). */
final class Lookups {
	static NodeCache byName = new NodeCache(64);
}

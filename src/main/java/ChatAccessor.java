/**
 * Holds the callback that ResourceLoader.trimOldEntries uses to turn aged entries into soft
 * references.
 */
final class ChatAccessor {
	static MovementUtil2 callback = new LocationCopier();
}

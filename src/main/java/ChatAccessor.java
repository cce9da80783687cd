/**
 * Holds the callback that ResourceLoader.trimOldEntries uses to turn aged entries into soft
 * references.
 */
final class ChatAccessor {
	/** Client variables whose writes mark the settings changed (script opcode 43), by id. */
	static boolean[] persistent = new boolean[65536];
	static MovementUtil2 callback = new LocationCopier();
}

/**
 * An interface open inside a component (MidiSynth.voiceCache, keyed by the component's id): the
 * interface's id and how it was opened (3 by a script).
 */
final class Helper extends CacheNode2 {
	int linkedId;
	int type;

	// TileEntry.isAccessible's name for the blocked test of Bzip2Decoder.isValidTile.
	static final boolean check(int flags, int value, byte check) {
		return TileChecks.isBlocked(value, flags, check);
	}
}

/**
 * An interface open inside a component (MidiSynth.voiceCache, keyed by the component's id): the
 * interface's id and how it was opened (3 by a script).
 */
final class Helper extends CacheNode2 {
	int linkedId;
	int type;
}

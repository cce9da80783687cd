/** What SharedResources.instance was last handed; cleared with it (MidiSynth.disposeShared). */
final class ResourceRefs {
	static Object current;
}

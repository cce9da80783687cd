/** The gamma table, component parents and jingles. */
final class ColorTable2 {
	/** The gamma table that LoginSession.applyGamma fills: 0..255 in, 0..255 out. */
	static int[] colorTable = new int[256];

	/**
	 * The component that holds this one: its layer, or for the root of an interface open inside
	 * a component (MidiSynth.voiceCache) that component; null at the top.
	 */
	static final ObjectDefinition findLinkedDefinition(int check, ObjectDefinition component) {
		ObjectDefinition container = client.findContainer(component);
		if (container != null) {
			return container;
		}
		int group = component.modelKey >>> 16;
		for (Helper helper = (Helper) MidiSynth.voiceCache.first(-93); helper != null; helper = (Helper) MidiSynth.voiceCache.next(0)) {
			if (helper.linkedId == group) {
				return ComponentLookup.find((int) helper.key, (byte) 71);
			}
		}
		return null;
	}

	/** Plays music group id as a jingle at volume (0..255) after delay (3202, 3205). */
	static final void apply(int check, int id, int volume, int delay) {
		if (Preferences.instance.musicVolume == 0 || id == -1) {
			return;
		}
		ClientActions.playMusic(LastModelHolder.lastModel, volume * Preferences.instance.musicVolume / 255, 0, id, false, delay);
	}
}

/** Closes the modal interfaces. */
final class ObjectEntity {
	/** Closes every open modal interface (type 0 in MidiSynth.voiceCache), unloading each (3103). */
	static final void reset(int check, boolean redraw) {
		for (Helper helper = (Helper) MidiSynth.voiceCache.first(-93); helper != null; helper = (Helper) MidiSynth.voiceCache.next(0)) {
			if (helper.type == 0) {
				GlTexture.close(true, redraw, helper, check);
			}
		}
	}
}

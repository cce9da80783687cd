/** Closes the modal interfaces. */
final class ObjectEntity {
	/** Whether the class of the given name can be loaded by the class loader of the given class (ClassHelper). */
	static final boolean checkClass(byte check, Class base, String name) {
		try {
			Class.forName(name, false, base.getClassLoader());
			return true;
		} catch (ClassNotFoundException ex) {
			return false;
		}
	}

	/** Closes every open modal interface (type 0 in MidiSynth.voiceCache), unloading each (3103). */
	static final void reset(int check, boolean redraw) {
		for (Helper helper = (Helper) MidiSynth.voiceCache.first(-93); helper != null; helper = (Helper) MidiSynth.voiceCache.next(0)) {
			if (helper.type == 0) {
				GlTexture.close(true, redraw, helper, check);
			}
		}
	}
}

/**
 * A queued sound event (TextureBuilder.slots, SoundEvents.count of them, at most 50): its kind in
 * state (1 from ModelBuilder2, 2 a sound effect, 3 a voice), the sound id, volume, loop count,
 * delay and packed position, and the stream playing it once started.
 */
final class DefinitionLoader {
	byte state;
	int id;
	int volume;
	int loops;
	int delay;
	int position;
	AudioStream handle;
	int order;
	// TileDrawer's name for NpcRefs.npcTypes, the loc definitions (set beside it).
	static NpcTypeLoader locations;

	DefinitionLoader(byte state, int id, int loops, int delay, int volume, int position) {
		this.state = state;
		this.id = id;
		this.volume = volume;
		this.loops = loops;
		this.delay = delay;
		this.position = position;
	}

	// A new root interface drops the drag of a component of the old one.
	static final void reset(byte check) {
		ClientStateProbe.activeWidget = null;
	}

	// The console has taken the frame's key presses (InputController.handleTextInput), so no key
	// stays held for the game either.
	static final void flush(byte check) {
		if (Keyboard.instance != null)
			Keyboard.instance.focusLost(null);
	}

	// Drops every queued sound event.
	static final void clearState(byte check) {
		SoundEvents.count = 0;
	}
}

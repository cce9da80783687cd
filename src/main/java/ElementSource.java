/**
 * One vertex stream of a vertex format: its elements (position, normal, colour, texture
 * coordinates) in the order they lie in each vertex.
 */
final class ElementSource {
	// A cache that CacheFile.releaseAll empties; nothing else names it.
	static LruCache cache = new LruCache(64);
	LayerType[] elements;

	ElementSource(LayerType[] elements) {
		this.elements = elements;
	}

	ElementSource(LayerType element) {
		this(new LayerType[] { element });
	}

	// The bar colour of the plain loading screen (OverlayHandler), by ByteStream.slotIndex.
	static java.awt.Color[] slotElements = { java.awt.Color.gray, java.awt.Color.gray };

	/**
	 * The sound events' part of the game tick (GlVertexBuffer.processFrame). Each event of
	 * TextureBuilder.slots waits out its delay in ticks, then starts once its sound is loaded: a
	 * voice (state 3) is a Vorbis sample, the others are synthesized. Its volume is scaled by the
	 * setting of its kind and, for a positioned event, falls off with the local player's distance
	 * in tiles up to its range; out of range it is dropped. A played event leaves the queue when
	 * its stream has ended, and one whose sound is still missing 100 ticks after its delay is
	 * dropped.
	 */
	static final void update(int check) {
		if (TerrainLighter.sharedCache == null || ModelState.sharedCache == null) {
			SoundEvents.count = 0;
			return;
		}
		int kept = 0;
		for (int i = 0; i < SoundEvents.count; i++) {
			DefinitionLoader event = TextureBuilder.slots[i];
			if (event.handle == null && start(event) || event.handle != null && event.handle.isLinked(64)) {
				TextureBuilder.slots[kept++] = event;
			}
		}
		for (int i = kept; i < SoundEvents.count; i++) {
			TextureBuilder.slots[i] = null;
		}
		SoundEvents.count = kept;
	}

	/** Counts down the event's delay and starts it when due; false when it is to leave the queue. */
	private static boolean start(DefinitionLoader event) {
		if (--event.delay > 0) {
			return true;
		}
		int setting = event.state == 1 ? Preferences.instance.soundEffectVolume : event.state == 2 ? Preferences.instance.areaSoundVolume : Preferences.instance.voiceVolume;
		int volume = event.volume * setting / 127;
		ActorEntity listener = MipmapGenerator.lastTexture;
		if (event.position != 0 && listener != null) {
			int range = (event.position & 0xff) + 1;
			int dx = Math.abs((event.position >> 16 & 0xff) - (listener.colorValue >> 9));
			int dz = Math.abs((event.position >> 8 & 0xff) - (listener.frameIndex >> 9));
			int distance = dx > dz ? dx : dz;
			if ((event.position >> 24 & 0x3) != listener.layerType || distance >= range) {
				return false;
			}
			volume = volume * (range - distance) / range;
		}
		if (volume <= 0) {
			return false;
		}
		ByteRangeBuffer sample = event.state == 3 ? ModelState.sharedCache.loadVariant(event.id, 0, null) : ModelState.sharedCache.loadBase(event.id, 0, null);
		if (sample == null) {
			return event.delay > -100;
		}
		SampleVoice voice = SampleVoice.create(sample, 100, volume);
		if (voice == null) {
			return false;
		}
		voice.setLoopCount(event.loops > 1 ? event.loops - 1 : 0);
		TerrainLighter.sharedCache.addSource(voice);
		event.handle = voice;
		return true;
	}
}

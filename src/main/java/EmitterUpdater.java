/**
 * The area sound of one emitter (a LocationSpawn of a loc, NPC or player), run for each emitter
 * every pass of ChannelDecoder.processChannels. The listener is the local player. An emitter
 * sounds while the listener is within width of its area [baseX, screenX] x [yaw, plane]; its
 * looping voice starts once its sound (stateId; a Vorbis sample when visibleFlag is set) is
 * loaded, and its volume (baseY, scaled by the area sound setting) falls off with distance.
 */
final class EmitterUpdater {
	static final void update(int key, int guard, int seed, int offsetA, int offsetB, LocationSpawn node) {
		ActorEntity listener = MipmapGenerator.lastTexture;
		int distance = -1;
		if (listener != null && node.stateId >= 0 && node.width > 0 && Preferences.instance.areaSoundVolume > 0 && ModelState.sharedCache != null && TerrainLighter.sharedCache != null) {
			int x = listener.colorValue;
			int y = listener.frameIndex;
			distance = 0;
			if (x < node.baseX)
				distance += node.baseX - x;
			else if (x > node.screenX)
				distance += x - node.screenX;
			if (y < node.yaw)
				distance += node.yaw - y;
			else if (y > node.plane)
				distance += y - node.plane;
		}
		if (distance < 0 || distance >= node.width) {
			// Out of range or silenced: the voice goes back to the mixer, the sample is kept.
			if (node.sampleVoice != null) {
				TerrainLighter.sharedCache.release(node.sampleVoice);
				node.sampleVoice = null;
			}
			return;
		}
		int volume = node.baseY * Preferences.instance.areaSoundVolume / 127 * (node.width - distance) / node.width;
		if (node.sampleVoice != null) {
			node.sampleVoice.setVolume(volume);
			return;
		}
		if (node.modelCache == null)
			node.modelCache = node.visibleFlag ? ModelState.sharedCache.loadVariant(node.stateId, 0, null) : ModelState.sharedCache.loadBase(node.stateId, 0, null);
		if (node.modelCache == null)
			return;
		node.sampleVoice = SampleVoice.create(node.modelCache, 100, volume);
		if (node.sampleVoice == null)
			return;
		node.sampleVoice.setLoopCount(-1);
		TerrainLighter.sharedCache.addSource(node.sampleVoice);
	}
}

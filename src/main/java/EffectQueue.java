/**
 * Queues a positioned sound: position packs plane << 24, tile x << 16, tile z << 8 and the range in
 * tiles. Entries go to the same queue of at most 50 sound events as EventDispatch.queueEvent.
 */
final class EffectQueue {
	static int enqueueCount;

	static final void enqueue(int volume, int position, int loops, int check, int id, boolean voice, int delay) {
		enqueueCount++;
		if ((voice ? Preferences.instance.voiceVolume : Preferences.instance.areaSoundVolume) != 0 && loops != 0
				&& SoundEvents.count < 50 && id != -1) {
			TextureBuilder.slots[SoundEvents.count++] = new DefinitionLoader(voice ? (byte) 3 : (byte) 2, id, loops, delay, volume, position);
		}
	}
}

import java.awt.Component;

/**
 * Sets up sound output: the rate and channel layout (held in ActorEntity.fallCount and
 * AudioSettings.stereo), the two mixers that MixerThreads drives, and the stream scheduling that
 * SoundMixer runs before each mix.
 */
final class SoundSystem {

	/**
	 * Rates from 8000 to 48000 Hz are accepted.
	 */
	static final void init(int check, byte guard, boolean stereo, int sampleRate) {
		if (sampleRate < 8000 || sampleRate > 48000)
			throw new IllegalArgumentException();
		ActorEntity.fallCount = sampleRate;
		AudioSettings.stereo = stereo;
	}

	/**
	 * Opens the mixer of one of the two slots, keeping about bufferSize samples queued. The
	 * DirectSound output serves where the platform has one, Java sound elsewhere; where neither
	 * opens, a silent mixer keeps its streams moving in time.
	 */
	static final SoundMixer openMixer(int bufferSize, Platform platform, Component canvas, int check, int slot) {
		if (ActorEntity.fallCount == 0)
			throw new IllegalStateException();
		if (slot < 0 || slot >= 2)
			throw new IllegalArgumentException();
		if (bufferSize < 256)
			bufferSize = 256;
		SoundMixer mixer;
		try {
			mixer = platform != null && platform.getOutput(-19177) != null ? new ConnectionSlot(platform, slot) : new JavaSoundMixer();
			mixer.buffer = new int[256 * (AudioSettings.stereo ? 2 : 1)];
			mixer.offset = bufferSize;
			mixer.attach(canvas);
			// The device buffer holds the wanted queue plus one block, in whole 1024s.
			mixer.position = bufferSize + 256 + 1023 & ~1023;
			if (mixer.position > 16384)
				mixer.position = 16384;
			mixer.countStep(mixer.position);
		} catch (Throwable t) {
			mixer = new SoundMixer();
		}
		// Closing the slot's previous mixer may stop the thread, so it goes before the thread check.
		if (MixerThreads.instance != null && MixerThreads.instance.mixers[slot] != null)
			MixerThreads.instance.mixers[slot].close(15821);
		if (MixerThreads.instance == null) {
			MixerThreads.instance = new MixerThreads();
			Thread thread = new Thread(MixerThreads.instance, "sound");
			thread.setDaemon(true);
			thread.setPriority(10);
			thread.start();
		}
		MixerThreads.instance.mixers[slot] = mixer;
		return mixer;
	}

	/**
	 * Closes both mixers.
	 */
	static final void stop(int check) {
		if (NodeResolver.cachedRenderable != null) {
			NodeResolver.cachedRenderable.close(15821);
			NodeResolver.cachedRenderable = null;
		}
		if (GameViewport.currentLayer != null) {
			GameViewport.currentLayer.close(15821);
			GameViewport.currentLayer = null;
		}
	}

	/**
	 * Marks stream and every stream under it as not admitted, and clears the per-source counts,
	 * before SoundMixer admits them again in order of volume.
	 */
	static final void prepareStream(AudioStream stream, int check) {
		stream.ready = false;
		if (stream.outputStream != null)
			stream.outputStream.frameRate = 0;
		for (AudioStream child = stream.createCopy(); child != null; child = stream.copy())
			prepareStream(child, check);
	}
}

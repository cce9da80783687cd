/**
 * A mixer slot with no sound device behind it that keeps the loudest sample of what the client's
 * mixing (SoundMixer.update) hands it, block by block, as a device's line would be written.
 */
final class CaptureMixer extends SoundMixer {
	int peak;

	CaptureMixer(AudioStream target) {
		buffer = new int[512];
		offset = 2048;
		position = 16384;
		setTarget((byte) -105, target);
	}

	@Override
	void countFlush() {
		for (int sample : buffer) {
			peak = Math.max(peak, Math.abs(sample));
		}
	}

	@Override
	int getPosition() {
		return 0;
	}

	/** The loudest sample of a few updates' mixing. */
	int mix() throws Exception {
		peak = 0;
		for (int i = 0; i < 4; i++) {
			update((byte) -15);
		}
		return peak;
	}

	/**
	 * The audio as the loading sequence starts it (SoundState.initAudio), over the stand-in's
	 * sound effects (4), songs (6) and instruments (15), with their groups loaded; the mixers it
	 * opened (silent ones, on a machine without a sound device) closed.
	 */
	static void startAudio() throws Exception {
		if (SoundState.musicPlayer != null) {
			return;
		}
		TestServer.useServer();
		TestServer.archive(4, 0);
		ArchiveRefs.cache = TestServer.archive(4, 1);
		LastModelHolder.lastModel = TestServer.archive(6, 0);
		Archive15Ref.archive15 = TestServer.archive(15, 0);
		SoundState.initAudio(false);
		SoundSystem.stop(0);
	}
}

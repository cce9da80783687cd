/**
 * The thread that keeps the two mixers (music and effects) fed, about every 10 ms, until a mixer's
 * close asks it to stop.
 */
final class MixerThreads implements Runnable {
	static MixerThreads instance;
	volatile SoundMixer[] mixers = new SoundMixer[2];
	volatile boolean running = false;
	volatile boolean stopRequested = false;

	public final void run() {
		running = true;
		try {
			while (!stopRequested) {
				for (int slot = 0; slot < 2; slot++) {
					SoundMixer mixer = mixers[slot];
					if (mixer != null && !stopRequested)
						mixer.update((byte) -15);
				}
				ThreadUtil.sleep(-1, 10L);
			}
		} catch (Exception ex) {
		} finally {
			running = false;
		}
	}
}

/** The lobby request packet, and a toolkit speed test. */
final class Clock {
	/** The lobby world list request (6500). */
	static TypeFactory lobbyPacket = new TypeFactory(94, 4);

	/**
	 * Times ticks frames of a blank clear on the current toolkit and gives the frames per second
	 * it reached (6138), 0 without a toolkit.
	 */
	static final int benchmark(int toolkit, int check, int ticks) {
		Canvas3 renderer = LocationSpawn.activeRenderer;
		if (renderer == null) {
			return 0;
		}
		long start = System.nanoTime();
		for (int i = 0; i < ticks; i++) {
			renderer.clear(0);
		}
		long elapsed = System.nanoTime() - start;
		return elapsed <= 0L ? ticks : (int) (ticks * 1000000000L / elapsed);
	}
}

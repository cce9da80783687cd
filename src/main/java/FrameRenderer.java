/**
 * The client's millisecond clock, never running backwards, and a few per-frame holders: the
 * scene and model caches, the click-cross timer and the list of scene lights.
 */
final class FrameRenderer {
	static LruCache sceneCache = new LruCache(64);
	static LruCache modelCache = new LruCache(50);
	static IntCache levelTable;
	/** Advances 20 a tick while the click cross shows; the cross sprite is flashTimer / 100. */
	static int flashTimer;
	private static long lastTime;
	private static long correction;

	/** System time plus the sum of every backward jump seen, so it never decreases. */
	static final synchronized long getCurrentTime(int check) {
		long now = System.currentTimeMillis();
		if(now < lastTime) {
			correction += lastTime - now;
		}
		lastTime = now;
		return now + correction;
	}

	// One of the server's per-item flag bits (NoiseGenerator.isSolid): bit 0x1000.
	static final boolean checkFlag(int check, int flags, int unused) {
		return (flags & 0x1000) != 0;
	}

	/** Adds a light to the scene; its index plus one is the id that region cells hold. */
	static final void addLocation(SynthTone light) {
		if(ObjectDefinition2.stateCount < ThreadUtil.tones.length) {
			ThreadUtil.tones[ObjectDefinition2.stateCount++] = light;
		}
	}

	/** A step of the game tick (GlVertexBuffer.processFrame), once the hover and drag state of the frame is cleared. The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void update(int check) {
	}
}

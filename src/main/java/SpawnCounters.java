final class SpawnCounters {
	/** Entries of FrameTransform.newNpcs filled this cycle. */
	static int newNpcCount;
}

/**
 * Called with the caches cleared before a region's scene is built (StaticElementLoader.loadStatics).
 * The first commit shows only this call; this project reads it as the loc sounds' part: the
 * previous scene's loc emitters (LocSpawn.sharedBuffer) fall silent and leave the list, as the new
 * scene's locs add their own while they are placed (LocationSpawn.spawn), so that a rebuilt
 * region sounds each loc once, where it now stands.
 */
final class ObjectCache {
	static final void clear(boolean check) {
		for (LocationSpawn spawn; (spawn = (LocationSpawn) LocSpawn.sharedBuffer.removeFirst(0)) != null;) {
			if (spawn.sampleVoice != null) {
				TerrainLighter.sharedCache.release(spawn.sampleVoice);
			}
			if (spawn.cacheEntry != null) {
				TerrainLighter.sharedCache.release(spawn.cacheEntry);
			}
		}
	}
}

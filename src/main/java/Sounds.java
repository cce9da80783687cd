/**
 * Called at the end of a region load (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing. No sound job needs it: the old
 * scene's loc sounds leave before the scene is built (ObjectCache.clear), the new scene's locs
 * sound from the next game tick's area-sound pass (CacheIndex.process), and queued sound events
 * and the music go on through the load.
 */
final class Sounds {
	static final void reset(int check) {
	}
}

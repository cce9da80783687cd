/** Drops the secondary shared table (MapSceneLoader.indexTable, counted by Caches.spareG) outright. */
final class SecondaryCache {
	static final void purge(boolean check) {
		Caches.spareG = 0;
		MapSceneLoader.indexTable = null;
	}
}

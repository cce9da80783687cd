/** Empties the loc model caches before a new region's scene is built (StaticElementLoader.loadStatics). */
final class ModelCaches {
	static final void clear(int check) {
		NpcTypeLoader locs = NpcRefs.npcTypes;
		if (locs == null)
			return;
		synchronized (locs.modelCache) {
			locs.modelCache.clear(true);
		}
		synchronized (locs.worldModelCache) {
			locs.worldModelCache.clear(true);
		}
		synchronized (locs.effectModelCache) {
			locs.effectModelCache.clear(true);
		}
	}
}

/** The loc definitions' caches as TerrainRegion.renderMinimap names them. */
final class LocDefinitions {
	/**
	 * Drops the loc models that the minimap pass loaded to test its tiles ready (ResourceHelper.checkAllTypes);
	 * the definitions stay cached.
	 */
	static final void clearCache(byte check) {
		NpcTypeLoader locs = DefinitionLoader.locations;
		locs.modelCache.clear(false);
		locs.worldModelCache.clear(false);
		locs.effectModelCache.clear(false);
	}
}

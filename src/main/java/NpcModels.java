/** NPC model cache control (script 5401). */
final class NpcModels {
	/** The cache that NPC models are kept in (SpotRefs.spotTypes). */
	static NpcModels cache = new NpcModels();

	final void flush(byte check) {
		if (SpotRefs.spotTypes != null) {
			SpotRefs.spotTypes.modelCache.clear(true);
			SpotRefs.spotTypes.headModelCache.clear(true);
		}
	}
}

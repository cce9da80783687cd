/** Player model cache control (script 5401). */
final class PlayerModels {
	/** The cache that player appearance models are kept in (SequenceConfig.cache7). */
	static PlayerModels cache = new PlayerModels();

	final void clear(byte check) {
		if (SequenceConfig.cache7 != null) {
			SequenceConfig.cache7.clear(true);
		}
	}

	/** The same as clear: the appearance models are built again on their next use. */
	final void reset(int check) {
		clear((byte) check);
	}
}

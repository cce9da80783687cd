/**
 * Loads spot-anim (graphic) definitions, ModelBuilder, from their archive and keeps the recent
 * ones. Missing file data still gives a definition with its defaults.
 */
final class SpotAnimationLoader {
	private GroupCache archive;
	private LruCache definitions = new LruCache(64);

	SpotAnimationLoader(GroupCache archive) {
		this.archive = archive;
	}

	/** The id is kept as group id >>> 8, file id & 255. */
	final ModelBuilder get(int id, byte check) {
		ModelBuilder builder;
		synchronized (definitions) {
			builder = (ModelBuilder) definitions.get((long) id, -121);
		}
		if (builder != null) {
			return builder;
		}
		byte[] data;
		synchronized (archive) {
			data = archive.getFileDataOf(id >>> 8, id & 255, 1);
		}
		builder = new ModelBuilder();
		if (data != null) {
			builder.readOpcodes((byte) -127, new ByteStream(data));
		}
		synchronized (definitions) {
			definitions.put((long) id, true, builder);
		}
		return builder;
	}

	// As GameStateUpdater builds it: the spot-anim archive, and the model archive its models come from.
	SpotAnimationLoader(GameUtil util, int mode, GroupCache archive, GroupCache models) {
		this(archive);
	}
}

/**
 * Loads animation sequences (TileDefinition) from the sequence archive, frame sets (CharPredicate)
 * from the frame archive and their frame bases (SequenceConfig) from the base archive. A frame
 * set is built only once every frame of its group and every base they name are fetched; until
 * then getFrameSet returns null and the caller tries again later.
 */
final class AnimationLoader {
	private GroupCache sequenceArchive;
	private GroupCache frameArchive;
	private GroupCache baseArchive;
	private LruCache sequences = new LruCache(64);
	private LruCache frameSets = new LruCache(100);
	private LruCache bases = new LruCache(64);

	AnimationLoader(GroupCache sequenceArchive, GroupCache frameArchive, GroupCache baseArchive) {
		this.sequenceArchive = sequenceArchive;
		this.frameArchive = frameArchive;
		this.baseArchive = baseArchive;
	}

	// the name TerrainRenderer calls through DefinitionLoaders.tileDefinitions
	final TileDefinition get(int id, byte check) {
		return getSequence(id, check);
	}

	/** Sequence id is kept as group id >>> 7, file id & 127. */
	final TileDefinition getSequence(int id, byte check) {
		TileDefinition sequence;
		synchronized (sequences) {
			sequence = (TileDefinition) sequences.get((long) id, -121);
		}
		if (sequence != null) {
			return sequence;
		}
		byte[] data;
		synchronized (sequenceArchive) {
			data = sequenceArchive.getFileDataOf(id >>> 7, id & 127, 1);
		}
		sequence = new TileDefinition();
		sequence.spriteLoader = this;
		sequence.lastIndex = id;
		if (data != null) {
			sequence.readConfig(new ByteStream(data), false);
		}
		sequence.resetDefaults(47);
		synchronized (sequences) {
			sequences.put((long) id, true, sequence);
		}
		return sequence;
	}

	final CharPredicate getFrameSet(int id, int check) {
		CharPredicate frameSet;
		synchronized (frameSets) {
			frameSet = (CharPredicate) frameSets.get((long) id, -121);
		}
		if (frameSet != null) {
			return frameSet;
		}
		byte[][] files;
		synchronized (frameArchive) {
			int[] fileIds = frameArchive.getFileIndices((byte) 52, id);
			if (fileIds == null) {
				return null;
			}
			for (int i = 0; i < fileIds.length; i++) {
				if (!frameArchive.isFileReady((byte) 2, id, fileIds[i])) {
					return null;
				}
			}
			int size = 0;
			for (int i = 0; i < fileIds.length; i++) {
				if (fileIds[i] >= size) {
					size = fileIds[i] + 1;
				}
			}
			files = new byte[size][];
			for (int i = 0; i < fileIds.length; i++) {
				files[fileIds[i]] = frameArchive.getFileDataOf(id, fileIds[i], 1);
			}
		}
		FaceGroup[] frames = new FaceGroup[files.length];
		for (int file = 0; file < files.length; file++) {
			byte[] data = files[file];
			if (data == null) {
				continue;
			}
			SequenceConfig base = getBase((data[0] & 0xff) << 8 | data[1] & 0xff);
			if (base == null) {
				return null;
			}
			frames[file] = new FaceGroup(data, base);
		}
		frameSet = new CharPredicate(frames);
		synchronized (frameSets) {
			frameSets.put((long) id, true, frameSet);
		}
		return frameSet;
	}

	private final SequenceConfig getBase(int id) {
		SequenceConfig base;
		synchronized (bases) {
			base = (SequenceConfig) bases.get((long) id, -121);
		}
		if (base != null) {
			return base;
		}
		byte[] data;
		synchronized (baseArchive) {
			if (!baseArchive.isFileReady((byte) 2, id, 0)) {
				return null;
			}
			data = baseArchive.getFileDataOf(id, 0, 1);
		}
		if (data == null) {
			return null;
		}
		base = new SequenceConfig(id, data);
		synchronized (bases) {
			bases.put((long) id, true, base);
		}
		return base;
	}
}

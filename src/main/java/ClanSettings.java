/**
 * Loader of the overlay (floor) types, group 4 of the config archive, with a cache of 64 decoded
 * entries. LandscapeGrid reads them through getSprite and the world map through getDefinition.
 */
final class ClanSettings {
	private GroupCache source;

	private LruCache cache = new LruCache(64);

	/** Number of overlay types in the group. */
	int count;

	/** Overlay that fills the world map's background, set by overlay opcode 8 (default 0). */
	int backgroundIndex;

	ClanSettings(GameUtil util, int ignored, GroupCache source) {
		this.source = source;
		this.count = this.source.getFileCount(4, 0);
	}

	final SpriteDefinition getDefinition(int group, int id) {
		SpriteDefinition result;
		synchronized (cache) {
			result = (SpriteDefinition) cache.get((long) id, -41);
		}
		if (result != null)
			return result;
		byte[] data;
		synchronized (source) {
			data = source.getFileDataOf(group, id, 1);
		}
		result = new SpriteDefinition();
		result.target = this;
		// The id breaks priority ties (finish) and is what opcode 8 marks as the map background.
		result.flagBits = id;
		if (data != null)
			result.decode((byte) -63, new ByteStream(data));
		result.finish(29424);
		synchronized (cache) {
			cache.put(id, true, result);
		}
		return result;
	}

	final SpriteDefinition getSprite(int group, int id) {
		return getDefinition(group, id);
	}

	/** Queues sound effect id at volume, played loops times after delay (3200, 3203). */
	static final void trigger(boolean check, int volume, int id, int loops, int delay) {
		ModelBuilder2.queueEvent(delay, id, loops, volume, -796, 0);
	}

	/** Number of overlay faces at the start of each detailed tile mesh, per tile shape (0..12); see DetailedFaceA. */
	static int[] detailedVertexCount = { 4, 2, 1, 1, 2, 2, 3, 1, 3, 3, 3, 2, 0 };
}

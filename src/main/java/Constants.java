final class Constants {
	// The packet that drops a dragged component onto another (Transform.pushActorFields): int, 2 shorts, int, 2 shorts; the files give no opcode, so it has a free one.
	static TypeFactory defaultMessage = new TypeFactory(26, 16);

	/** False for an element or element category that scripts hid from the world map. */
	static final boolean isShown(byte check, CharTable element) {
		if (MapElementFilters.hiddenElements.get(-1, element.id) != null)
			return false;
		return element.group == -1 || MapCategoryFilters.hiddenCategories.get(-1, element.group) == null;
	}

	// A spot animation placed on a tile by the zone packets (NodeLink); MouseHandler.processWidgetQueue
	// advances it each frame and drops it once its sequence has played.
	int id;
	int deadline;
	int plane;
	int level;
	int x;
	int y;
	int z;
	int minX;
	int maxX;
	int minZ;
	int maxZ;
	int extra;
	boolean done;
	int frame;
	int frameTimer;
	int placedFrame = -1;

	Constants(int id, int delay, int cycle, int plane, int level, int x, int y, int z, int minX, int maxX, int minZ, int maxZ, int extra) {
		this.id = id;
		this.deadline = cycle + delay;
		this.plane = plane;
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
		this.minX = minX;
		this.maxX = maxX;
		this.minZ = minZ;
		this.maxZ = maxZ;
		this.extra = extra;
		// Without a sequence there is nothing to play.
		ModelBuilder builder = DefinitionLoaders.modelBuilders.get(id, (byte) 112);
		this.done = builder.modelId == -1;
	}

	/** Moves the sequence on by cycles; done once its last frame has run out. */
	final void advance(int cycles, int check) {
		if (done)
			return;
		ModelBuilder builder = DefinitionLoaders.modelBuilders.get(id, (byte) 112);
		TileDefinition sequence = ClientGlobals.musicPlayer.getSequence(builder.modelId, (byte) -101);
		if (sequence.tileSprites == null) {
			done = true;
			return;
		}
		frameTimer += cycles;
		while (frameTimer > sequence.tileKinds[frame]) {
			frameTimer -= sequence.tileKinds[frame];
			frame++;
			if (frame >= sequence.tileSprites.length) {
				done = true;
				return;
			}
		}
	}

	/** Drops the effect's play state once it has left the queue. */
	final void reset(int check) {
		done = true;
		frame = 0;
		frameTimer = 0;
		placedFrame = -1;
	}
}

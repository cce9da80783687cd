final class Constants extends AnimationFrame {
	// The packet that drops a dragged component onto another (Transform.pushActorFields): int, 2 shorts, int, 2 shorts; the files give no opcode, so it has a free one.
	static TypeFactory defaultMessage = new TypeFactory(26, 16);

	/** False for an element or element category that scripts hid from the world map. */
	static final boolean isShown(byte check, CharTable element) {
		if (MapElementFilters.hiddenElements.get(-1, element.id) != null)
			return false;
		return element.group == -1 || MapCategoryFilters.hiddenCategories.get(-1, element.group) == null;
	}

	// A spot animation placed on a tile by the zone packets (NodeLink); MouseHandler.processWidgetQueue
	// advances it each frame, links it into the scene (TaskScheduler.requeue) and drops it once its
	// sequence has played. Its scene position is plane, x, y (height), z, over tiles minX..maxX by
	// minZ..maxZ.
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

	// The vertex count of the model last posed (computeFrame).
	private int lastCount = -32768;

	Constants(int id, int delay, int cycle, int plane, int level, int x, int y, int z, int minX, int maxX, int minZ, int maxZ, int extra) {
		super(plane, x, y, z, minX, maxX, minZ, maxZ, false, (byte) 0);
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

	/** The model of the frame reached, blended toward the next; null when the spot animation has none. */
	private final SceneRenderer getModel(int mask, Canvas3 canvas) {
		ModelBuilder builder = DefinitionLoaders.modelBuilders.get(id, (byte) 113);
		TileDefinition sequence = ClientGlobals.musicPlayer.getSequence(builder.modelId, (byte) -101);
		int next = sequence.tileSprites != null && frame + 1 < sequence.tileSprites.length ? frame + 1 : -1;
		return builder.buildTransformed(frameTimer, next, frame, mask, canvas, ClientGlobals.musicPlayer, 0);
	}

	final int computeFrame(int check) {
		return lastCount;
	}

	final void bindNode(byte check, Canvas3 canvas) {
		SceneRenderer model = getModel(0, canvas);
		if (model == null)
			return;
		Canvas4 target = canvas.createTransform();
		target.setPosition(colorValue, brightness, frameIndex);
		model.setRenderTarget(target);
		lastCount = model.getCount();
	}

	final MatchTable resolveNode(Canvas3 canvas, byte check) {
		SceneRenderer model = getModel(2048, canvas);
		if (model == null)
			return null;
		Canvas4 target = canvas.createTransform();
		target.setPosition(colorValue, brightness, frameIndex);
		model.setModel(target, null, 0);
		lastCount = model.getCount();
		return null;
	}

	final boolean tryMove(int x, int z, int check, Canvas3 canvas) {
		return false;
	}

	final void copyRegion(AbstractScene source, int plane, Canvas3 canvas, int x, int y, int size, boolean flag) {
	}

	final void applyState(int check) {
	}

	final boolean isVisible(int check) {
		return false;
	}

	final AnimationState lookupSprite(byte check, Canvas3 canvas) {
		return null;
	}
}

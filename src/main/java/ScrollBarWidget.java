/**
 * Draws a bar widget from six images held in the owner GroupCache, in groups named by the widget's
 * LocPlacement fields. hasFocus reports whether all six groups are ready, and setState loads them.
 * Both drawing methods need setState to have run first, since the panel fields start null.
 * setPosition draws the frame, and setBounds draws the fill, split at PacketWriter.counter percent
 * of the track. Both save the renderer's clip rectangle, narrow it for each image and restore it
 * at the end.
 */
final class ScrollBarWidget extends AbstractWidget2 {
	static boolean visible = false;
	// How many clan channel members ParticleEmitter.entries holds.
	static int count;
	static IntCache sprites;

	static int colorCount;
	static int spriteLoadCount;
	static int updateCount;
	static int drawCount;
	static int stateCount;
	static int layoutCount;
	static int drawCallCount;
	static int readyCheckCount;

	private GroupCache owner;
	private ColorTexture leftPanel;
	private ColorTexture trackPanel;
	private ColorTexture topPanel;
	private ColorTexture rightPanel;
	private ColorTexture middlePanel;
	private ColorTexture bottomPanel;
	/**
	 * The PacketWriter.counter value at the last fill drawn by setBounds; it starts at 0.
	 */
	private int lastLayoutKey;

	static {
		sprites = new IntCache(93, 12);
	}

	final void setPosition(int check, int x, int y, boolean render) {
		if (check <= 124)
			return;
		
		drawCallCount++;
		if (render) {
			int[] clip = new int[4];
			LocationSpawn.activeRenderer.getClip(clip);
			LocationSpawn.activeRenderer.setClip(x, y, x - -this.sprite.width, this.sprite.height + y);
		
			int topWidth = topPanel.getWidth();
			int topHeight = topPanel.getHeight();
			int rightWidth = rightPanel.getWidth();
			int rightHeight = rightPanel.getHeight();
			// topPanel sits at the left edge and rightPanel at the right, each centred vertically:
			// with a height of 20, a panel 10 high is drawn 5 below y.
			topPanel.draw(x, (-topHeight + this.sprite.height) / 2 + y);
			rightPanel.draw(this.sprite.width + x + -rightWidth, y - -((this.sprite.height - rightHeight) / 2));
			LocationSpawn.activeRenderer.setClip(x, y, this.sprite.width + x, middlePanel.getHeight() + y);
		
			// middlePanel and bottomPanel are tiled across the width left between the two end
			// panels, each clipped to its own strip: middle at the top, bottom at the foot.
			middlePanel.drawArea(x + topWidth, y, -rightWidth + -topWidth + this.sprite.width, this.sprite.height);
			int bottomHeight = bottomPanel.getHeight();
			LocationSpawn.activeRenderer.setClip(x, this.sprite.height + y + -bottomHeight, x - -this.sprite.width, this.sprite.height + y);
		
			bottomPanel.drawArea(x + topWidth, y + this.sprite.height + -bottomHeight, this.sprite.width + (-topWidth + -rightWidth), this.sprite.height);
			LocationSpawn.activeRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	static final void exitProgram(String message, int check) {
		
		System.exit(1);
		stateCount++;
		if (check < 42)
			visible = false;
	}

	final void setBounds(int check, boolean force, int x, int y) {
		// Redraws only when forced or when PacketWriter.counter has changed since the last draw.
		if (force || lastLayoutKey != PacketWriter.counter) {
			
			lastLayoutKey = PacketWriter.counter;
			// The track is the box inside the end panels and the top and bottom strips. The fill
			// width is counter percent of the track width, so a 200-wide track at counter 35 fills
			// 70.
			int leftX = x + topPanel.getWidth();
			int rightX = this.sprite.width + (x + -rightPanel.getWidth());
			int topY = middlePanel.getHeight() + y;
			int bottomY = y - (-this.sprite.height + bottomPanel.getHeight());
			int trackWidth = -leftX + rightX;
			int trackHeight = bottomY + -topY;
			int thumbWidth = (trackWidth * PacketWriter.counter) / 100;
			int[] clip = new int[4];
			LocationSpawn.activeRenderer.getClip(clip);
			LocationSpawn.activeRenderer.setClip(leftX, topY, leftX - -thumbWidth, bottomY);
		
			// Both images cover the whole track, and the clip decides what shows: leftPanel left
			// of the split, trackPanel right of it.
			leftPanel.drawArea(leftX, topY, trackWidth, trackHeight);
			LocationSpawn.activeRenderer.setClip(leftX - -thumbWidth, topY, rightX, bottomY);
			trackPanel.drawArea(leftX, topY, trackWidth, trackHeight);
			LocationSpawn.activeRenderer.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		if (check >= -72)
			exitProgram(null, 0);
		
		layoutCount++;
	}

	static final int getColor(int check, int kind, int index) {
	
		colorCount++;
		if (check != 12231)
			return -27;
		// Kinds 4 and 5 pick one of the first four masks by the low two bits of index, so index 6
		// gives bitMasks[2]; other kinds give 256.
		if (~kind == -5 || ~kind == -6)
			return PixelSampler.bitMasks[3 & index];
		return 256;
	}

	public final void setState(byte check) {
	
		drawCount++;
		LocPlacement placement = (LocPlacement) this.sprite;
		// Each panel is read from the owner group named by one placement field; hasFocus checks
		// the same six groups.
		leftPanel = TerrainRenderer.loadImage(owner.getGroupData((byte) 33, placement.type), (byte) -24);
		trackPanel = TerrainRenderer.loadImage(owner.getGroupData((byte) 33, placement.sizeZ), (byte) 126);
		topPanel = TerrainRenderer.loadImage(owner.getGroupData((byte) 33, placement.sizeX), (byte) 32);
		rightPanel = TerrainRenderer.loadImage(owner.getGroupData((byte) 33, placement.sizeY), (byte) 122);
		middlePanel = TerrainRenderer.loadImage(owner.getGroupData((byte) 33, placement.rotation), (byte) -51);
		bottomPanel = TerrainRenderer.loadImage(owner.getGroupData((byte) 33, placement.flags), (byte) 124);
		if (check > -5)
			trackPanel = null;
	}

	public static void setVisible(boolean flag) {
		sprites = null;
		if (!flag)
			sprites = null;
	}

	static final SceneRenderer loadSprite(int yaw, Canvas3 canvas, int tilt, int alpha, int variant, int id, int layer) {
	
		spriteLoadCount++;
		long key = id;
		// Models are cached by id alone, so once one is stored, variant no longer affects which
		// model comes back.
		SceneRenderer scene = (SceneRenderer) FrameRenderer.modelCache.get(key, -111);
		int flags = 2055;
		if (scene == null) {
			ModelData2 modelData = ModelLoader4.load(StreamHolder.stream, id, variant ^ 0xea0, 0);
			// With no decoded data the method returns null and caches nothing, so a later call
			// tries again.
			if (modelData == null)
				return null;
			// Model versions below 13 have their vertices scaled by 2 before the model is built.
			if (~modelData.modelVersion > -14)
				modelData.scaleVertices(2, (byte) 69);
			scene = canvas.createModel(modelData, flags, MenuManager.pendingCount, 64, 768);
			FrameRenderer.modelCache.put(key, true, scene);
		}
		// Only the copy is adjusted; a value of 0 for layer, yaw, alpha or tilt leaves that
		// setting as the copy has it.
		SceneRenderer sceneCopy = scene.createCopy((byte) 2, flags, true);
		if (~layer != -1)
			sceneCopy.setLayer(layer);
		if (variant != 3744)
			exitProgram(null, 8);
		if (~yaw != -1)
			sceneCopy.setYaw(yaw);
		if (alpha != 0)
			sceneCopy.setAlpha(alpha);
		if (~tilt != -1)
			sceneCopy.rotateView(0, tilt, 0);
		return sceneCopy;
	}

	public final boolean hasFocus(int check) {
	
		readyCheckCount++;
		LocPlacement placement = (LocPlacement) this.sprite;
		if (check != -29581)
			loadSprite(-70, null, -20, -60, -108, -103, 89);
		if (!owner.isGroupReady((byte) 121, placement.type))
			return false;
		if (!owner.isGroupReady((byte) 113, placement.sizeZ))
			return false;
		if (!owner.isGroupReady((byte) 120, placement.sizeX))
			return false;
		if (!owner.isGroupReady((byte) 114, placement.sizeY))
			return false;
		if (!owner.isGroupReady((byte) 123, placement.rotation))
			return false;
		if (!owner.isGroupReady((byte) 114, placement.flags))
			return false;
		
		return true;
	}

	ScrollBarWidget(GroupCache owner, LocPlacement placement) {
		super(placement);
		this.owner = owner;
	}
}

/**
 * A widget drawn from an image kept in a group cache, with the group number taken from the tile's
 * sizeX. The widget can report whether that group is ready, load and draw the image, frame itself
 * with two filled rectangles, and draw the image clipped to the percentage held in
 * PacketWriter.counter. Static 16384-entry sine and cosine tables are filled once when the class
 * loads.
 */
final class WidgetRenderer extends AbstractWidget2 {
	/** The y in TileLoader's rows where a procedural texture's layers start (0: the top edge). */
	static int active;
	private ColorTexture model;
	static int tickCount;
	static int layoutCount;
	static int enableCount;
	static int testCount;
	static int refreshCount;
	private GroupCache sceneSource;
	private int lastVersion;
	static ActorUpdater sharedBuffer = new ActorUpdater();
	static float[] cosTable = new float[16384];
	static int drawCount;
	static int nameCount;
	static int flagCount;
	static int borderCount;
	static float[] sinTable = new float[16384];
	static int ensureCount;

	public final void setState(byte arg0) {
		refreshCount++;
		// The image is decoded from the group named by the tile's sizeX and drawn at once.
		model = TerrainRenderer.loadImage(sceneSource.getGroupData((byte) 33,
				((SceneTile) sprite).sizeX), (byte) 122);
		draw(true, (byte) -87);
		if (arg0 > -5) {
			sceneSource = null;
		}
	}

	public final boolean hasFocus(int arg0) {
		if (arg0 != -29581) {
			setPosition(-84, -79, -95, false);
		}
		enableCount++;
		return sceneSource.isGroupReady((byte) 116, ((SceneTile) sprite).sizeX);
	}

	static final String getLabel(ObjectDefinition arg0, byte arg1, int arg2) {
		nameCount++;
		// No label unless the settings mark the slot as a wall or the definition has LOD models.
		if (!client.getComponentSettings(arg0).isWall(arg2, (byte) 23)
				&& arg0.lodModels == null) {
			return null;
		}
		// Takes the action text when arg2 is inside the array and the trimmed text is non-empty;
		// ~a < ~b means a > b. Even then, only arg1 39 gets it back.
		if (arg0.actions != null && ~arg0.actions.length < ~arg2
				&& arg0.actions[arg2] != null
				&& ~arg0.actions[arg2].trim().length() != -1) {
			if (arg1 != 39) {
				return null;
			}
			return arg0.actions[arg2];
		}
		if (SoundTables.enabled) {
			// Otherwise the placeholder is built from the index, so slot 2 gives "Hidden-2".
			return new StringBuffer("Hidden-").append(arg2).toString();
		}
		return null;
	}

	static final boolean isPowerOfTwo(int arg0, byte arg1) {
		if (arg1 >= -95) {
			releaseTables((byte) 12);
		}
		testCount++;
		// x & -x isolates the lowest set bit and equals x only when at most one bit is set: 8
		// gives true, 12 gives 4 and false, and 0 also gives true.
		if (~arg0 != ~(-arg0 & arg0)) {
			return false;
		}
		return true;
	}

	static final boolean hasFlag(int arg0, byte arg1, int arg2) {
		if (arg1 != 77) {
			sinTable = null;
		}
		borderCount++;
		// The result is true exactly when bit 11 (value 2048) of arg2 is set.
		if (~(2048 & arg2) == -1) {
			return false;
		}
		return true;
	}

	WidgetRenderer(GroupCache arg0, SceneTile arg1) {
		super(arg1);
		sceneSource = arg0;
	}

	public static void releaseTables(byte arg0) {
		cosTable = null;
		if (arg0 != -78) {
			isPowerOfTwo(54, (byte) 38);
		}
		sinTable = null;
		sharedBuffer = null;
	}

	final void setPosition(int gate, int x, int y, boolean flag) {
		if (gate < 124) {
			return;
		}
		// An outer rectangle starts 2 pixels left and is 4 wider and 2 taller, colored from sizeY.
		// The inner one starts 1 left and 1 down, is 2 wider, and uses color 0.
		LocationSpawn.activeRenderer.fillRectBlend(-2 + x, y, sprite.width + 4,
				2 + sprite.height, ((SceneTile) sprite).sizeY, 0);
		drawCount++;
		LocationSpawn.activeRenderer.fillRectBlend(x - 1, y - -1,
				2 + sprite.width, sprite.height, 0, 0);
	}

	final void setBounds(int gate, boolean flag, int x, int y) {
		if (gate > -72) {
			return;
		}
		// Draws only when forced or when the counter changed since the last draw; lastVersion
		// starts at 0.
		if (flag || ~PacketWriter.counter != ~lastVersion) {
			lastVersion = PacketWriter.counter;
			// Clip the image to the share given by the counter in percent.
			int width = sprite.width * PacketWriter.counter / 100;
			int[] saved = new int[4];
			// The old clip is saved and put back afterwards so later drawing is not cut to the
			// bar.
			LocationSpawn.activeRenderer.getClip(saved);
			LocationSpawn.activeRenderer.setClip(x, y + 2, width + x, y
					+ sprite.height);
			model.drawScaled(x, 2 + y, sprite.width, sprite.height);
			LocationSpawn.activeRenderer.setClip(saved[0], saved[1],
					saved[2], saved[3]);
		}
		tickCount++;
	}

	static {
		// One full turn split into 16384 steps.
		double angleStep = 3.834951969714103E-4;
		// Index 4096 is a quarter turn, so sin is 1 and cos is about 0 there.
		for (int index = 0; index < 16384; index++) {
			sinTable[index] = (float) Math.sin(index * angleStep);
			cosTable[index] = (float) Math.cos(angleStep * index);
		}
	}
}

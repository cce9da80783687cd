/**
 * Loads whole groups of object definitions from RenderSlot.cache into ModelBuilder.modelData on
 * first demand, and holds a small copyable transform of origin, scale, rotation, type and flags.
 * isVisible marks a group in RenderNode.loadedGroups once it has been handled, so later calls
 * return at once. typeOf reports a mode from other classes' state, and several methods clear
 * static arrays as a side effect of their check argument.
 */
final class FrameTransform {
	/** Per-index flags that scripts read (3631). */
	static boolean[] states = new boolean[100];
	/** NPCs added to the view this cycle (ObjectDefinition.loadSpawns); SpawnCounters.newNpcCount of them. */
	static ActorLink[] newNpcs = new ActorLink[32768];

	int originX;
	int originY;
	static ActorLink[] frames = new ActorLink[1024];
	static int loadIndex = 0;
	int scaleFactor;
	int rotation;
	int type;
	int flags;
	static int iterationCount = 0;
	static int resetCount = 0;
	static int version = 2;
	static boolean[] visibleFlags = new boolean[100];
	static int checkCount = 0;
	static int frameCount = 0;

	final static boolean isVisible(int group, int mode) {
		boolean flagged = client.controlFlag != 0;
		{
			checkCount++;
			// A group that is already marked returns true without touching the cache.
			if (RenderNode.loadedGroups[group]) {
				return true;
			}
		}

		// Only a group absent from the cache returns false; every other path marks it loaded.
		if (!RenderSlot.cache.hasGroup(31271, group)) {
			return false;
		} else {
			int count = RenderSlot.cache.getFileCount(group, mode);
			// An empty group is marked loaded with no array allocated.
			if (count == 0) {
				RenderNode.loadedGroups[group] = true;
				return true;
			}
			if (ModelBuilder.modelData[group] == null) {
				ModelBuilder.modelData[group] = new ObjectDefinition[count];
			}
			// when flagged, the body runs once before the bound is checked
			for (int file = 0, skipCheck = flagged ? 1 : 0; skipCheck != 0 || file < count; file++) {
				skipCheck = 0;
				if (ModelBuilder.modelData[group][file] == null) {
					// A file whose data is null keeps a null slot, yet the group is still marked
					// loaded at the end, so it is not fetched again.
					byte[] data = RenderSlot.cache.getFile(group, file, 1);
					if (data != null) {
						ModelBuilder.modelData[group][file] = new ObjectDefinition();
						// The shift count reduces to 16 in Java, so the key is group * 65536 +
						// file; for example, group 3, file 5 gives 196613.
						ModelBuilder.modelData[group][file].modelKey = (group << -1022018384) + file;

						// The first byte must be -1 (0xff), or loading stops with an exception.
						if (data[0] != -1) {
							throw new IllegalStateException("if1");
						}

						ModelBuilder.modelData[group][file].decode(new ByteStream(data), (byte) -117);
					}
				}
			}

			RenderNode.loadedGroups[group] = true;
			return true;
		}
	}

	final static int typeOf(int check) {
		resetCount++;
		if(check > -127) {
			frames = null;
		}

		// Returns 3 when a tile frame exists, otherwise 2 or 1 depending on ResourceFile.enabled.
		if(TileDefinition.frame != null) {
			return 3;
		} else {
			return !ResourceFile.enabled ? 1 : 2;
		}
	}

	final void copyFrom(boolean updateType, FrameTransform source) {
		loadIndex++;
		scaleFactor = source.scaleFactor;
		originY = source.originY;
		type = source.type;
		originX = source.originX;
		if (updateType) {
			// -23 passes check > -127, so this call also clears the static frames array; its
			// result is discarded.
			typeOf(-23);
		}
		rotation = source.rotation;
		flags = source.flags;
	}

	public static void reset(int check) {
		visibleFlags = null;
		frames = null;
		if (check != 28584) {
			reset(-22);
		}
	}

	FrameTransform(int type) {
		// Only scale and originX default to 128; originY, rotation and flags start at 0.
		this.scaleFactor = 128;
		this.originX = 128;
		this.type = type;
	}

	final FrameTransform cloneWith(int check) {
		frameCount++;
		if (check != 0) {
			visibleFlags = null;
		}
		return new FrameTransform(this.type, this.scaleFactor, this.originX, this.originY, this.flags, this.rotation);
	}

	private FrameTransform(int type, int scaleFactor, int originX, int originY, int flags, int rotation) {
		// These defaults are overwritten below, so the copy carries the source's values.
		this.scaleFactor = 128;
		this.originX = 128;
		this.rotation = rotation;
		this.originY = originY;
		this.originX = originX;
		this.type = type;
		this.flags = flags;
		this.scaleFactor = scaleFactor;
	}
}

final class ModelDecoder {

	static int loadCount;
	int value = 0;
	static int decodeCount;
	static int attachCount;
	static int releaseCount;
	static int updateCount;
	static ByteStream[] entries = new ByteStream[2048];
	static IntCache buffer = new IntCache(87, 12);
	static TileKey codec = new TileKey(2, 4, 4, 0);
	static int resetCount;

	static final void clearState(byte flag) {
		loadCount++;
		if (flag > -125) {
			codec = null;
		}
		// -1 means nothing is pending; resetting it after applying keeps the same parameters from
		// being applied twice.
		if (TerrainTileBuilder.instanceCount != -1) {
			SmoothFilter.applyParams(109, TerrainTileBuilder.instanceCount, -1, false, -1);
			TerrainTileBuilder.instanceCount = -1;
		}
	}

	public static void releaseAll(byte flag) {
		entries = null;
		codec = null;
		buffer = null;
		if (flag != -3) {
			codec = null;
		}
	}

	private final void readRecord(int kind, ByteStream stream, int marker) {
		// Only kind 5 carries a payload; any other nonzero kind consumes no further bytes.
		if (kind == 5) {
			value = stream.readInt((byte) -123);
		}
		if (marker != -27252) {
			return;
		}
		attachCount++;
	}

	/**
	 * Reads the area's file name and display name, a header of two signed shorts, two unsigned
	 * shorts, a flag byte and two unsigned bytes, then a count byte and that many collision boxes
	 * of one byte and eight ints each.
	 */
	static final MapArea decodeModel(GroupCache groups, byte flag, int fileId, int groupId) {
		int control = client.controlFlag;
		decodeCount++;
		ByteStream stream = new ByteStream(groups.getFileDataOf(groupId, fileId, 1));
		// The complement test is true only when the flag byte equals 1.
		MapArea state = new MapArea(fileId, stream.readString(false), stream.readString(false), stream.readShort(false), stream.readShort(false), stream.readUnsignedShort(-91), stream.readUnsignedShort(-109), ~stream.readUnsignedByte((byte) -106) == -2, stream.readUnsignedByte((byte) -78), stream.readUnsignedByte((byte) -107));
		int count = stream.readUnsignedByte((byte) -101);
		if (flag != -38) {
			clearState((byte) 56);
		}
		int index = 0;
		int loop;
		if (control != 0) {
			loop = 0;
		} else {
			loop = 1;
		}
		while (true) {
			if (loop != 0) {
				// ~index <= ~count holds once index >= count, so a count of 0 finishes with no
				// boxes.
				if (~index <= ~count) {
					state.finish((byte) 111);
					return state;
				}
				loop = 0;
				continue;
			}
			state.collisionBoxes.addLast(new CollisionBox(stream.readUnsignedByte((byte) -116), stream.readInt((byte) -126), stream.readInt((byte) -115), stream.readInt((byte) -115), stream.readInt((byte) -120), stream.readInt((byte) -127), stream.readInt((byte) -117), stream.readInt((byte) -128), stream.readInt((byte) -118)), 31316);
			index++;
			loop = 1;
		}
	}

	final void readRecords(ByteStream stream, int check) {
		int control = client.controlFlag;
		if (check != 87) {
			readRecords(null, -13);
		}
		updateCount++;
		// records are read until a zero opcode ends the list
		do {
			int kind = stream.readUnsignedByte((byte) -68);
			if (kind == 0) {
				return;
			}
			readRecord(kind, stream, -27252);
		} while (control == 0);
	}

	public ModelDecoder() {}

	// As the loading-screen element factory (GameStateUpdater hands it to each WidgetGroup): the
	// archive the elements load their images from.
	GroupCache elementCache;

	ModelDecoder(GroupCache cache) {
		this.elementCache = cache;
	}

	// The element that draws entry, picked by the kind of spec; null for a kind with no element.
	final Interactive createWidget(StateProvider entry, int check) {
		if (entry instanceof SceneTile)
			return new WidgetRenderer(elementCache, (SceneTile) entry);
		if (entry instanceof LocPlacement)
			return new ScrollBarWidget(elementCache, (LocPlacement) entry);
		if (entry instanceof SlotHeader)
			return new ScrollWidget(elementCache, (SlotHeader) entry);
		if (entry instanceof Interpolator)
			return new BorderPanel((Interpolator) entry);
		return null;
	}
}

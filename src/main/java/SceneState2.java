final class SceneState2 {

	// Purpose: write the arguments to the outgoing buffer and reset the stage state.
	static final void resetState(int arg0, int arg1, int arg2, int arg3, int arg4) {
		resetCount++;
		// Rewinding to 0 discards anything already queued, so the buffer holds only this message.
		Output.stream.position = 0;
		// The write order is the message layout: session value, arg4, arg1, then arg2 and arg3 as
		// ints. Reordering these changes the message.
		Output.stream.writeValue((byte) -82, LoginPackets.details.id);
		if (arg0 > -121) {
			resetState(-12, -48, 109, -5, -114);
		}
		Output.stream.writeValue((byte) -82, arg4);
		Output.stream.writeValue((byte) -82, arg1);
		Output.stream.writeIntValue(arg2, 1502242504);
		Output.stream.writeIntValue(arg3, 1502242504);
		// The stage fields are reset only after the message has been written.
		HslColor.state = -3;
		WorldListTimer.ticks = 0;
		WorldListSocket.attempts = 0;
		WorldListFetch.stage = 1;
	}

	// Purpose: clear local references.
	public static void release(byte arg0) {
		// Only the exact value -10 clears the statics.
		if (arg0 == -10) {
			nodes = null;
			cache = null;
			buffer = null;
		}
	}

	int lastCount;
	int stepCount;
	static int sharedValue;
	/** How many chat messages ResourceLoader has added. */
	static int messageCount;
	int entryCount;

	// Purpose: parse a serialized entry.
	static final HeaderEntry readHeader(ByteStream stream, boolean arg1) {
		if (arg1) {
			nodes = null;
		}
		headerCount++;
		// Java evaluates arguments left to right, so the stream is read in this order: four 2-wide
		// values, a medium, then an unsigned byte. Reordering the constructor arguments changes
		// what is parsed.
		return new HeaderEntry(stream.readValue(2), stream.readValue(2), stream.readValue(2), stream.readValue(2), stream.readMedium(125), stream.readUnsignedByte((byte) -95));
	}

	public SceneState2() {
	}

	/**
	 * The number of times {@link #resetState(int, int, int, int, int)} has been called.
	 */
	static int resetCount;
	int marker;
	int baseIndex;
	/**
	 * The number of times {@link #readHeader(ByteStream, boolean)} has been called.
	 */
	static int headerCount;
	int sizeX;
	int sizeY;
	static ActorUpdater nodes = new ActorUpdater();
	// The search cursor holder as TerrainBlender.refreshAll names it.
	static SceneManager manager = PaletteHolder.sceneManager;
	int offsetX;
	int offsetY;
	int bankA;
	int queued;
	int bankB;
	int sizeZ;
	static IntCache cache = new IntCache(34, 7);
	int flags;
	int tickCount;
	int hitCount;
	int moveCount;
	static int[] buffer = new int[14];
	int created;
	// Occluder bounds (scene units and tiles) and the per-unit-distance slopes that grow them.
	int type;
	int cullMode;
	int minX;
	int maxX;
	int minY;
	int maxY;
	int minZ;
	int maxZ;
	int minTileX;
	int maxTileX;
	int minTileZ;
	int maxTileZ;
	int minXSlope;
	int maxXSlope;
	int minYSlope;
	int maxYSlope;
	int minZSlope;
	int maxZSlope;
}

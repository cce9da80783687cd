/**
 * A notice in TileSlot3.notices that a friend logged in (status above 0) or out (status 0), with
 * its time in seconds; GlVertexBuffer reports it to the chat once it is 5 seconds old. The
 * statics are holders that other files keep under this name.
 */
final class CacheIndex extends LinkedNode3 {
	/**
	 * The box of a loading-screen element (ObjectDefinition4.decodeModel). Layout: u8 horizontal
	 * alignment (SoundRegistry.list), u8 vertical alignment (CacheUtil.getDefaultSprites), s16 y,
	 * s16 depth, s16 x, u16 width, u16 height.
	 */
	static final TileSlot readSlot(ByteStream stream, int check) {
		SoundTables horizontal = SoundRegistry.list(0)[stream.readUnsignedByte((byte) 0)];
		LayoutNode vertical = CacheUtil.getDefaultSprites(false)[stream.readUnsignedByte((byte) 0)];
		int originY = stream.readShort((byte) 0);
		int depth = stream.readShort((byte) 0);
		int originX = stream.readShort((byte) 0);
		int width = stream.readUnsignedShort((byte) 0);
		int height = stream.readUnsignedShort((byte) 0);
		return new TileSlot(horizontal, vertical, originY, depth, originX, width, height);
	}

	/**
	 * The cursor of a component's option slot: its own (ObjectDefinition.modelSlots) when set, else
	 * the component's default in the last entry; -1 when the component has none.
	 */
	static final int getOptionValue(int slot, int check, ObjectDefinition component) {
		int[] cursors = component.modelSlots;
		if (cursors == null) {
			return -1;
		}
		if (slot < cursors.length - 1 && cursors[slot] != -1) {
			return cursors[slot];
		}
		return cursors[cursors.length - 1];
	}
	String name;
	int status;
	int timestamp;
	// the one-byte alpha texture layout (GL_ALPHA)
	static FaultSentinel alphaFormat = new FaultSentinel(1);

	final void remove(int check) {
		unlink(check);
	}

	// Projectile2's name for MapUtil.getTileHeight.
	static final int getTileHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}

	/**
	 * The area sounds' part of the game tick (GlVertexBuffer.processFrame), once the actors have
	 * moved: the emitters of locs, NPCs and players take their new bounds and sound, change volume
	 * or fall silent by their distance from the local player (ChannelDecoder.processChannels, whose
	 * EmitterUpdater finds the listener itself).
	 */
	static final void process(byte check) {
		ChannelDecoder.processChannels(0, 0, 0, 31777, 0);
	}
}

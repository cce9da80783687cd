/**
 * An element of a sky layer, read from group 30 of the config archive (ArchiveCache). A
 * DefinitionCache2 layer lists element ids and builds one TileElement from each entry's fields.
 * The data is a list of opcodes ended by 0: 1 type (u8), 2 position x, y, z (signed shorts), 3
 * size x, y (u16), 4 colour (int), 5 flags (u8).
 */
final class CacheEntry {
	/**
	 * The server's console line (MemoryCleaner.poll: a string, shown in the console). No file gives
	 * its opcode and size: 101, a size byte first, is this project's choice, which the stand-in
	 * server follows.
	 */
	static IntCache intCache = new IntCache(101, -1);
	/** The sky layer definitions (archive 29) the map square's sky is built from (MapSceneLoader). */
	static DefinitionCache2 current;
	/** The console's output lines, newest first (ChatLog). */
	static String[] lines;
	/** The luminance-alpha texel layout of the hardware toolkits' textures: 2 bytes a texel. */
	static FaultSentinel luminanceAlphaFormat = new FaultSentinel(2);
	int type;
	/** Idle drift between -55 and 55, stepped by ObjectDefinition.driftStep (GlVertexBuffer). */
	static int drift;
	// The offset from the local player's fine z that the following camera aims at.
	static int originY;
	int posX;
	int posY;
	int posZ;
	int sizeX;
	int sizeY;
	int color;
	int flags;

	final void decode(int check, ByteStream stream) {
		for (;;) {
			int opcode = stream.readUnsignedByte((byte) -104);
			if (opcode == 0) {
				break;
			}
			decodeOpcode(opcode, stream);
		}
	}

	private final void decodeOpcode(int opcode, ByteStream stream) {
		if (opcode == 1) {
			type = stream.readUnsignedByte((byte) -81);
		} else if (opcode == 2) {
			posX = stream.readShort((byte) -118);
			posY = stream.readShort((byte) -118);
			posZ = stream.readShort((byte) -118);
		} else if (opcode == 3) {
			sizeX = stream.readUnsignedShort((byte) -124);
			sizeY = stream.readUnsignedShort((byte) -124);
		} else if (opcode == 4) {
			color = stream.readInt(-92);
		} else if (opcode == 5) {
			flags = stream.readUnsignedByte((byte) -81);
		}
	}
}

/**
 * The billboard definitions that the software model (Model4) draws its sprite faces with, from
 * group 32 of the config archive (the group is this client's choice: no file of the first commit
 * names it). A missing file gives a definition of its defaults. Opcodes, ended by 0: 1 type (u16),
 * 2 size x, y (u16), 3 offset x, y (s16), 4 turned to face the camera.
 */
final class SpriteDefinitions {
	private GroupCache archive;
	private LruCache definitions = new LruCache(64);

	SpriteDefinitions(GameUtil game, int language, GroupCache archive) {
		this.archive = archive;
	}

	static final SpriteDefinition get(int id, byte check) {
		return ModelCache.spriteLoader.load(id);
	}

	private final SpriteDefinition load(int id) {
		SpriteDefinition definition;
		synchronized (definitions) {
			definition = (SpriteDefinition) definitions.get((long) id, -121);
		}
		if (definition != null) {
			return definition;
		}
		byte[] data;
		synchronized (archive) {
			data = archive.getFileDataOf(32, id, 1);
		}
		definition = new SpriteDefinition();
		if (data != null) {
			ByteStream stream = new ByteStream(data);
			for (int opcode = stream.readUnsignedByte((byte) 0); opcode != 0; opcode = stream.readUnsignedByte((byte) 0)) {
				if (opcode == 1) {
					definition.type = stream.readUnsignedShort((byte) 0);
				} else if (opcode == 2) {
					definition.sizeX = stream.readUnsignedShort((byte) 0);
					definition.sizeY = stream.readUnsignedShort((byte) 0);
				} else if (opcode == 3) {
					definition.offsetX = stream.readShort((byte) 0);
					definition.offsetY = stream.readShort((byte) 0);
				} else if (opcode == 4) {
					definition.orientation = true;
				}
			}
		}
		synchronized (definitions) {
			definitions.put((long) id, true, definition);
		}
		return definition;
	}
}

/**
 * Loads SlotDefinition by id from one group of an archive, file id = definition id, and keeps the
 * last 64. Opcodes, ended by 0: 1 sprite id (u16, 65535 for none). A missing file gives a
 * definition without a sprite.
 */
final class SlotDefinitions {
	private GroupCache archive;
	private int groupId;
	private LruCache definitions = new LruCache(64);

	SlotDefinitions(GroupCache archive, int groupId) {
		this.archive = archive;
		this.groupId = groupId;
	}

	final SlotDefinition get(int check, int id) {
		SlotDefinition definition;
		synchronized (definitions) {
			definition = (SlotDefinition) definitions.get((long) id, -121);
		}
		if (definition != null) {
			return definition;
		}
		byte[] data;
		synchronized (archive) {
			data = archive.getFileDataOf(groupId, id, 1);
		}
		definition = new SlotDefinition();
		if (data != null) {
			ByteStream stream = new ByteStream(data);
			for (int opcode = stream.readUnsignedByte((byte) 0); opcode != 0; opcode = stream.readUnsignedByte((byte) 0)) {
				if (opcode == 1) {
					definition.slot = stream.readUnsignedShort((byte) 0);
					if (definition.slot == 65535) {
						definition.slot = -1;
					}
				}
			}
		}
		synchronized (definitions) {
			definitions.put((long) id, true, definition);
		}
		return definition;
	}
}

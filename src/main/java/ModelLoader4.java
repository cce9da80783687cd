/**
 * A light definition from group 31 of the config archive (ResourceCache6): colour, range, flicker
 * and intensity, which a region's light list applies to its lights. Opcodes, ended by 0: 1 colour
 * (int), 2 range (u16), 3 flicker (u8), 4 intensity (u16).
 *
 * Also holds the loader of raw model data from the model archive.
 */
final class ModelLoader4 {
	int colour;
	int range;
	int flicker;
	int intensity;

	final void decode(ByteStream stream, boolean check) {
		for (;;) {
			int opcode = stream.readUnsignedByte((byte) -104);
			if (opcode == 0) {
				break;
			}
			if (opcode == 1) {
				colour = stream.readInt(-92);
			} else if (opcode == 2) {
				range = stream.readUnsignedShort((byte) -124);
			} else if (opcode == 3) {
				flicker = stream.readUnsignedByte((byte) -104);
			} else if (opcode == 4) {
				intensity = stream.readUnsignedShort((byte) -124);
			}
		}
	}

	/**
	 * Decodes file `file` of group `group` of a model archive, or returns null while the data is
	 * missing.
	 */
	static final ModelData2 load(GroupCache archive, int group, int file, int check) {
		byte[] data = archive.getFileDataOf(group, file, 1);
		if (data == null) {
			return null;
		}
		return new ModelData2(data);
	}
}

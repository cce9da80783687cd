/**
 * The loading-screen stages of archive 33 (ModelHolder.sharedModel), and archive 28. Each group is
 * one set of stages (Preferences.weights picks it) and each of its files one stage, in file order.
 * A stage file holds u8 the percent the loading must reach (CameraYaw.requiredCount), u8 the
 * element count, then for each element u8 kind and its fields: 1 a plain bar (CacheIndex.readSlot
 * box, int frame colour, int bar colour), 2 a panel
 * (ModelHeader.decodeHeader), 3 an image (CacheIndex.readSlot box, u16 image group, u16 frame
 * count), 4 a bar (ObjectDefinition4.decodeModel). An unknown kind ends the
 * list, leaving the rest null.
 */
final class EntryIndex {
	static GroupCache archive28;
	private GroupCache archive;
	private int set;

	EntryIndex(GameUtil util, int mode, GroupCache archive) {
		this.archive = archive;
	}

	/** The stage ids of one set; none when the set's group is missing. */
	final int[] loadEntries(int set, int check) {
		this.set = set;
		int[] ids = archive.getFileIndices((byte) 127, set);
		return ids == null ? new int[0] : ids;
	}

	final CameraYaw loadEntry(int id, byte check) {
		CameraYaw stage = new CameraYaw();
		byte[] data = archive.getFileDataOf(set, id, 1);
		if (data == null) {
			stage.entries = new StateProvider[0];
			return stage;
		}
		ByteStream stream = new ByteStream(data);
		stage.requiredCount = stream.readUnsignedByte((byte) 0);
		stage.entries = new StateProvider[stream.readUnsignedByte((byte) 0)];
		for (int i = 0; i < stage.entries.length; i++) {
			int kind = stream.readUnsignedByte((byte) 0);
			if (kind == 1) {
				TileSlot box = CacheIndex.readSlot(stream, 0);
				stage.entries[i] = new Interpolator(box.source, box.owner, box.originY, box.depth, box.originX, box.width, box.height, stream.readInt((byte) 0), stream.readInt((byte) 0));
			} else if (kind == 2) {
				stage.entries[i] = ModelHeader.decodeHeader(stream, (byte) 127);
			} else if (kind == 3) {
				TileSlot box = CacheIndex.readSlot(stream, 0);
				int group = stream.readUnsignedShort((byte) 0);
				int frames = stream.readUnsignedShort((byte) 0);
				stage.entries[i] = new SceneTile(box.source, box.owner, box.originY, box.depth, box.originX, box.width, box.height, 0, frames, group);
			} else if (kind == 4) {
				stage.entries[i] = ObjectDefinition4.decodeModel(stream, (byte) 127);
			} else {
				break;
			}
		}
		return stage;
	}
}

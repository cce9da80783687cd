package server;

import java.io.ByteArrayOutputStream;

/**
 * What the stand-in's zone changes name: an item type (archive 19, ItemType.decode; file id & 255
 * of group id >>> 8), a loc type (archive 16, ObjectDefinition4.readOpcode; the same split) and a
 * spot animation type (archive 21, ModelBuilder.readField; the same split), each with a plain
 * box model of archive 7 (MapData.model), of a quarter of the size it shows at (a model of the
 * format before version 13 is scaled by 4).
 */
final class ZoneData {
	/** Ids that no other builder takes. */
	static final int BREAD = 0;
	static final int CRATE = 4000;
	static final int SPARK = 0;
	private static final int BREAD_MODEL = 902;
	private static final int CRATE_MODEL = 903;
	private static final int SPARK_MODEL = 904;

	static void write(GameData data) {
		// an item: 1 its model, 2 its name, 32 its third ground option, 0 the end
		ByteArrayOutputStream item = new ByteArrayOutputStream();
		item.write(1);
		item.write(BREAD_MODEL >> 8);
		item.write(BREAD_MODEL);
		item.write(2);
		MapData.string(item, "Bread");
		item.write(32);
		MapData.string(item, "Take");
		item.write(0);
		data.put(19, BREAD >>> 8, BREAD & 255, item.toByteArray());
		// a loc: 1 its models (one set: shape 10, a centrepiece, of one model), 2 its name, 0 the end
		ByteArrayOutputStream loc = new ByteArrayOutputStream();
		loc.writeBytes(new byte[] {1, 1, 10, 1, (byte) (CRATE_MODEL >> 8), (byte) CRATE_MODEL, 2});
		MapData.string(loc, "Crate");
		loc.write(0);
		data.put(16, CRATE >>> 8, CRATE & 255, loc.toByteArray());
		// a spot animation: 1 its model, 0 the end
		data.put(21, SPARK >>> 8, SPARK & 255, new byte[] {1, (byte) (SPARK_MODEL >> 8), (byte) SPARK_MODEL, 0});
		data.put(7, BREAD_MODEL, null, MapData.model(MapData.box(-24, -20, -16, 24, 0, 16, 8 << 10 | 6 << 7 | 70, -1)));
		data.put(7, CRATE_MODEL, null, MapData.model(MapData.box(-45, -60, -45, 45, 0, 45, MapData.BROWN, -1)));
		data.put(7, SPARK_MODEL, null, MapData.model(MapData.box(-8, -16, -8, 8, 0, 8, 10 << 10 | 7 << 7 | 90, -1)));
	}
}

package server;

import java.io.ByteArrayOutputStream;

/**
 * The stand-in's NPCs: their types in archive 18 (SpotTypeLoader reads type id as file id & 127
 * of group id >>> 7, ObjectDefinition3.decode its opcodes) and their plain models in archive 7
 * (MapData.model). Each NPC is a flat-coloured box, of a quarter of the size it shows at (an NPC's
 * models are of the format before version 13, which ObjectDefinition3.buildModel scales by 4).
 */
final class NpcData {
	/** The types: a guard who can be talked to and attacked, and a man who can be talked to. */
	static final int GUARD = 0;
	static final int MAN = 1;
	/** Their models, ids of archive 7 that no other builder takes. */
	private static final int GUARD_MODEL = 900;
	private static final int MAN_MODEL = 901;

	static void write(GameData data) {
		data.put(18, GUARD >>> 7, GUARD & 127, type(GUARD_MODEL, "Guard", 21, "Talk-to", "Attack", 0));
		data.put(18, MAN >>> 7, MAN & 127, type(MAN_MODEL, "Man", 2, "Talk-to", null, -1));
		// hues of ModelData2's 16-bit colours: hue << 10 | saturation << 7 | lightness
		data.put(7, GUARD_MODEL, null, MapData.model(MapData.box(-20, -125, -14, 20, 0, 14, 0 << 10 | 6 << 7 | 40, -1)));
		data.put(7, MAN_MODEL, null, MapData.model(MapData.box(-16, -115, -11, 16, 0, 11, 30 << 10 | 4 << 7 | 50, -1)));
		ZoneData.write(data);
	}

	/**
	 * An NPC type as ObjectDefinition3.decodeOpcode reads it: 1 the models (a count, then each
	 * id), 2 the name, 12 the size in tiles, 30 and 31 the first two options, 95 the combat level
	 * (a short, which the menu shows by the name), 102 a head icon (a short, of the "head icons"
	 * sprite set; the guard's is the first), 0 the end.
	 */
	private static byte[] type(int model, String name, int level, String first, String second, int headIcon) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(1);
		out.write(model >> 8);
		out.write(model);
		out.write(2);
		MapData.string(out, name);
		out.write(12);
		out.write(1);
		out.write(30);
		MapData.string(out, first);
		if (second != null) {
			out.write(31);
			MapData.string(out, second);
		}
		out.write(95);
		out.write(level >> 8);
		out.write(level);
		if (headIcon >= 0) {
			out.write(102);
			out.write(headIcon >> 8);
			out.write(headIcon);
		}
		out.write(0);
		return out.toByteArray();
	}
}

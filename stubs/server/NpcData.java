package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's NPCs: their types in archive 18 (SpotTypeLoader reads type id as file id & 127
 * of group id >>> 7, ObjectDefinition3.decode its opcodes) and their plain models in archive 7
 * (ModelData2's format without a trailer of 0xff bytes). Each NPC is a flat-coloured box.
 */
final class NpcData {
	/** The types: a guard who can be talked to and attacked, and a man who can be talked to. */
	static final int GUARD = 0;
	static final int MAN = 1;
	/** Their models, ids of archive 7 that no other builder takes. */
	private static final int GUARD_MODEL = 900;
	private static final int MAN_MODEL = 901;

	static void write(GameData data) {
		data.put(18, GUARD >>> 7, GUARD & 127, type(GUARD_MODEL, "Guard", 21, "Talk-to", "Attack"));
		data.put(18, MAN >>> 7, MAN & 127, type(MAN_MODEL, "Man", 2, "Talk-to", null));
		// hues of ModelData2's 16-bit colours: hue << 10 | saturation << 7 | lightness
		data.put(7, GUARD_MODEL, null, box(48, 220, 7 << 10 | 5 << 7 | 50));
		data.put(7, MAN_MODEL, null, box(44, 200, 40 << 10 | 4 << 7 | 60));
		ZoneData.write(data);
	}

	/**
	 * An NPC type as ObjectDefinition3.decodeOpcode reads it: 1 the models (a count, then each
	 * id), 2 the name, 12 the size in tiles, 30 and 31 the first two options, 95 the combat level
	 * (a short, which the menu shows by the name), 0 the end.
	 */
	private static byte[] type(int model, String name, int level, String first, String second) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(1);
		out.write(model >> 8);
		out.write(model);
		out.write(2);
		string(out, name);
		out.write(12);
		out.write(1);
		out.write(30);
		string(out, first);
		if (second != null) {
			out.write(31);
			string(out, second);
		}
		out.write(95);
		out.write(level >> 8);
		out.write(level);
		out.write(0);
		return out.toByteArray();
	}

	/** A string as ByteStream reads it: its characters, then 0. */
	static void string(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
		out.write(0);
	}

	/**
	 * A box half as wide as width each way from the centre and height tall (the model's y grows
	 * downward, so its top is at -height), its 12 triangles of one colour. The legacy format
	 * (ModelData2.decodeLegacyModel): a flag byte a vertex (7: an x, y and z delta each), a kind
	 * byte a face (1: three indices), the index deltas, a colour short a face, the x, y and z
	 * deltas, then the 18-byte trailer of counts, flags (none) and the lengths of those sections.
	 */
	static byte[] box(int width, int height, int colour) {
		int[][] vertices = new int[8][];
		for (int i = 0; i < 8; i++) {
			vertices[i] = new int[] {(i & 1) == 0 ? -width : width, (i & 2) == 0 ? 0 : -height, (i & 4) == 0 ? -width : width};
		}
		int[][] faces = {{0, 1, 3}, {0, 3, 2}, {4, 6, 7}, {4, 7, 5}, {0, 4, 5}, {0, 5, 1}, {2, 3, 7}, {2, 7, 6}, {0, 2, 6}, {0, 6, 4}, {1, 5, 7}, {1, 7, 3}};
		ByteArrayOutputStream flags = new ByteArrayOutputStream();
		ByteArrayOutputStream[] axes = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
		int[] last = new int[3];
		for (int[] vertex : vertices) {
			flags.write(7);
			for (int axis = 0; axis < 3; axis++) {
				smart(axes[axis], vertex[axis] - last[axis]);
				last[axis] = vertex[axis];
			}
		}
		ByteArrayOutputStream kinds = new ByteArrayOutputStream();
		ByteArrayOutputStream indices = new ByteArrayOutputStream();
		ByteArrayOutputStream colours = new ByteArrayOutputStream();
		int previous = 0;
		for (int[] face : faces) {
			kinds.write(1);
			smart(indices, face[0] - previous);
			smart(indices, face[1] - face[0]);
			smart(indices, face[2] - face[1]);
			previous = face[2];
			colours.write(colour >> 8);
			colours.write(colour);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(flags.toByteArray());
		out.writeBytes(kinds.toByteArray());
		out.writeBytes(indices.toByteArray());
		out.writeBytes(colours.toByteArray());
		for (ByteArrayOutputStream axis : axes) {
			out.writeBytes(axis.toByteArray());
		}
		int[] trailer = {vertices.length, faces.length};
		for (int count : trailer) {
			out.write(count >> 8);
			out.write(count);
		}
		out.writeBytes(new byte[6]);
		for (int length : new int[] {axes[0].size(), axes[1].size(), axes[2].size(), indices.size()}) {
			out.write(length >> 8);
			out.write(length);
		}
		return out.toByteArray();
	}

	/** A signed smart (ByteStream.signedSmart): one byte of value + 64, or two of value + 49152. */
	private static void smart(ByteArrayOutputStream out, int value) {
		if (value >= -64 && value < 64) {
			out.write(value + 64);
		} else {
			out.write(value + 49152 >> 8);
			out.write(value + 49152);
		}
	}
}

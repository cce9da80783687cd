package server;

import java.io.ByteArrayOutputStream;

/**
 * The stand-in's map: the four map squares round the start tile 3200, 3200 (regions 49 and 50 on
 * each axis, the 104 tiles that ActorState.loadMapRegions asks for by the names m<x>_<y> and
 * l<x>_<y>), flat grass with a sandy path, and on region 50_50 a few locs: a wall, a tree, a door
 * and a chest, each a plain box model. The ids are this project's choice: underlays 1 and 2
 * (config group 1), locs 256 to 259 (group 1 of the loc archive, 16) and models 100 to 103 (model
 * archive 7).
 */
final class MapData {
	static final int WALL = 256;
	static final int TREE = 257;
	static final int DOOR = 258;
	static final int CHEST = 259;
	/**
	 * The sprite group (archive 8) that the minimap component shows the map through
	 * (MinimapRenderer.drawMinimap clips to its opaque pixels): a plain square of its size.
	 */
	static final int MINIMAP_MASK = 48;
	static final java.util.Map<Integer, String> NAMES = java.util.Map.of(WALL, "Wall", TREE, "Tree", DOOR, "Door", CHEST, "Chest");
	/** The loc shapes (a loc type's model set key and the top six bits of its map byte): a straight wall, a loc in the middle of its tile. */
	static final int STRAIGHT_WALL = 0;
	static final int CENTREPIECE = 10;

	/** HSL colours (6 bits hue, 3 saturation, 7 lightness), as the model and floor types keep them. */
	static final int GREY = 70;
	static final int BROWN = 7 << 10 | 4 << 7 | 30;
	static final int GREEN = 20 << 10 | 5 << 7 | 35;

	static void write(GameData data) {
		// AssetCache.loadEntry (HslColor.decode): underlays 1 and 2, grass and sand (files 0 and 1:
		// a map square's ids count from 1), opcode 1 the RGB as a medium, 0 the end
		data.put(2, 1, 0, new byte[] {1, 0x3c, (byte) 0x8c, 0x28, 0});
		data.put(2, 1, 1, new byte[] {1, (byte) 0xb0, (byte) 0x98, 0x60, 0});
		int group = 0;
		for (int x = 49; x <= 50; x++) {
			for (int y = 49; y <= 50; y++) {
				data.put(5, group++, "m" + x + "_" + y, terrain());
				data.put(5, group++, "l" + x + "_" + y, x == 50 && y == 50 ? locs() : new byte[] {0});
			}
		}
		data.put(8, MINIMAP_MASK, "minimap mask", LoadingData.plain(1, 152, 0xffffff));
		data.put(16, WALL >> 8, WALL & 255, locType(NAMES.get(WALL), STRAIGHT_WALL, 100));
		data.put(16, TREE >> 8, TREE & 255, SoundData.withAreaSound(locType(NAMES.get(TREE), CENTREPIECE, 101, "Chop down"), SoundData.RUSTLE, 4, 160));
		data.put(16, DOOR >> 8, DOOR & 255, locType(NAMES.get(DOOR), STRAIGHT_WALL, 102, "Open"));
		data.put(16, CHEST >> 8, CHEST & 255, locType(NAMES.get(CHEST), CENTREPIECE, 103, "Open"));
		// ModelLoader4.load (ModelData2.decodeLegacyModel): a model's tile is 128 units (the scene's
		// 512 are its units times four), y grows downward
		data.put(7, 100, null, model(box(-64, -100, -64, -56, 0, 64, GREY, -1)));
		data.put(7, 101, null, model(box(-12, -75, -12, 12, 0, 12, BROWN, -1), box(-50, -150, -50, 50, -75, 50, GREEN, -1)));
		data.put(7, 102, null, model(box(-64, -90, -50, -58, 0, 50, BROWN, -1)));
		data.put(7, 103, null, model(box(-40, -45, -30, 40, 0, 30, BROWN, -1)));
	}

	/**
	 * A map square's terrain, as LandscapeGrid.decodeTileLayer reads it: for each plane and tile
	 * (x, then y) its opcodes: 82 up an underlay (id + 81), then 1 and a height (flat: 0) or 0 (a
	 * plane up: 960 above the one below). Plane 0 is grass, with a sandy path along its x = 7 to 9
	 * (the ground blends the two); the planes above are empty. No environment data follows
	 * (TileDrawer.decodeTileData).
	 */
	static byte[] terrain() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					if (plane == 0) {
						bytes.write(x >= 7 && x <= 9 ? 83 : 82);
						bytes.write(1);
						bytes.write(0);
					} else {
						bytes.write(0);
					}
				}
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * The locs of region 50_50, as TileDrawer.readLocationStream reads them: for each loc id (a
	 * smart of the step from the one before, from -1) its positions (each a smart of 1 plus the
	 * step of plane << 12 | x << 6 | y from the one before, 0 the end) with their byte of shape << 2
	 * | rotation; a smart 0 ends the file. A wall of four tiles along x = 3 (rotation 0: the tile's
	 * west side) with a door in it, a tree and a chest beyond.
	 */
	static byte[] locs() {
		java.util.TreeMap<Integer, int[][]> locs = new java.util.TreeMap<>();
		locs.put(WALL, new int[][] {{3, 2, STRAIGHT_WALL}, {3, 3, STRAIGHT_WALL}, {3, 5, STRAIGHT_WALL}, {3, 6, STRAIGHT_WALL}});
		locs.put(TREE, new int[][] {{5, 6, CENTREPIECE}});
		locs.put(DOOR, new int[][] {{3, 4, STRAIGHT_WALL}});
		locs.put(CHEST, new int[][] {{5, 2, CENTREPIECE}});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int last = -1;
		for (int id : locs.keySet()) {
			bigSmart(bytes, id - last);
			last = id;
			int previous = 0;
			for (int[] loc : locs.get(id)) {
				int position = loc[0] << 6 | loc[1];
				bigSmart(bytes, position - previous + 1);
				previous = position;
				bytes.write(loc[2] << 2);
			}
			bytes.write(0);
		}
		bytes.write(0);
		return bytes.toByteArray();
	}

	/** An unsigned smart of two bytes: value + 32768. */
	static void bigSmart(ByteArrayOutputStream bytes, int value) {
		bytes.write(value + 32768 >> 8);
		bytes.write(value);
	}

	/**
	 * A loc type, as ObjectDefinition4.readOpcodes reads it: 1 its model sets (a count, then each
	 * set's shape, its count of models and their ids), 2 its name, 30 to 34 its options; 0 the end.
	 */
	static byte[] locType(String name, int shape, int model, String... options) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.writeBytes(new byte[] {1, 1, (byte) shape, 1, (byte) (model >> 8), (byte) model});
		bytes.write(2);
		string(bytes, name);
		for (int i = 0; i < options.length; i++) {
			bytes.write(30 + i);
			string(bytes, options[i]);
		}
		bytes.write(0);
		return bytes.toByteArray();
	}

	static void string(ByteArrayOutputStream bytes, String text) {
		bytes.writeBytes(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		bytes.write(0);
	}

	/**
	 * A box's 8 corners and 12 faces (two triangles a side) of one colour, its corners' vertex
	 * label (the group a frame moves; -1 for none): x0 y0 z0 to x1 y1 z1.
	 */
	static int[][] box(int x0, int y0, int z0, int x1, int y1, int z1, int colour, int label) {
		int[][] vertices = new int[8][];
		for (int i = 0; i < 8; i++) {
			vertices[i] = new int[] {(i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1, label};
		}
		// the corners of each side, counter-clockwise seen from outside
		int[][] sides = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
		int[][] faces = new int[12][];
		for (int i = 0; i < 6; i++) {
			int[] side = sides[i];
			faces[2 * i] = new int[] {side[0], side[1], side[2], colour};
			faces[2 * i + 1] = new int[] {side[0], side[2], side[3], colour};
		}
		// vertices, a null, then the faces
		int[][] part = new int[vertices.length + 1 + faces.length][];
		System.arraycopy(vertices, 0, part, 0, vertices.length);
		System.arraycopy(faces, 0, part, vertices.length + 1, faces.length);
		return part;
	}

	/**
	 * A model of parts (each from box), in the format without a trailer that ModelData2's
	 * decodeLegacyModel reads: a flag byte a vertex (7: x, y and z each have a delta), a kind
	 * byte a face (1: three indices), the vertex labels when any is given, the indices (signed
	 * smart steps), a colour a face, the x, y and z deltas (signed smarts); then 18 bytes: the
	 * counts of vertices and faces, no textures, no face render types, priority 0, no alpha or face
	 * labels, whether the vertices have labels, and the lengths of the x, y, z and index data.
	 */
	static byte[] model(int[][]... parts) {
		java.util.List<int[]> vertices = new java.util.ArrayList<>();
		java.util.List<int[]> faces = new java.util.ArrayList<>();
		for (int[][] part : parts) {
			int base = vertices.size();
			boolean isFace = false;
			for (int[] entry : part) {
				if (entry == null) {
					isFace = true;
				} else if (isFace) {
					faces.add(new int[] {entry[0] + base, entry[1] + base, entry[2] + base, entry[3]});
				} else {
					vertices.add(entry);
				}
			}
		}
		boolean labelled = vertices.stream().anyMatch(vertex -> vertex[3] >= 0);
		ByteArrayOutputStream indices = new ByteArrayOutputStream();
		int previous = 0;
		for (int[] face : faces) {
			smart(indices, face[0] - previous);
			smart(indices, face[1] - face[0]);
			smart(indices, face[2] - face[1]);
			previous = face[2];
		}
		ByteArrayOutputStream[] axes = {new ByteArrayOutputStream(), new ByteArrayOutputStream(), new ByteArrayOutputStream()};
		int[] last = new int[3];
		for (int[] vertex : vertices) {
			for (int axis = 0; axis < 3; axis++) {
				smart(axes[axis], vertex[axis] - last[axis]);
				last[axis] = vertex[axis];
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		vertices.forEach(vertex -> bytes.write(7));
		faces.forEach(face -> bytes.write(1));
		if (labelled) {
			vertices.forEach(vertex -> bytes.write(Math.max(vertex[3], 0)));
		}
		bytes.writeBytes(indices.toByteArray());
		for (int[] face : faces) {
			bytes.write(face[3] >> 8);
			bytes.write(face[3]);
		}
		for (ByteArrayOutputStream axis : axes) {
			bytes.writeBytes(axis.toByteArray());
		}
		bytes.writeBytes(new byte[] {(byte) (vertices.size() >> 8), (byte) vertices.size(), (byte) (faces.size() >> 8), (byte) faces.size(), 0, 0, 0, 0, 0, (byte) (labelled ? 1 : 0)});
		for (int length : new int[] {axes[0].size(), axes[1].size(), axes[2].size(), indices.size()}) {
			bytes.write(length >> 8);
			bytes.write(length);
		}
		return bytes.toByteArray();
	}

	/** A signed smart: one byte of value + 64 for -64 to 63, else two of value + 49152. */
	static void smart(ByteArrayOutputStream bytes, int value) {
		if (value >= -64 && value < 64) {
			bytes.write(value + 64);
		} else {
			bytes.write(value + 49152 >> 8);
			bytes.write(value + 49152);
		}
	}
}

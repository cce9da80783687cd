package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the stand-in server's data: the world map (archive 23) in its plainest form, one area
 * over the stand-in's region. The group "details" holds the area (ModelDecoder.decodeModel), the
 * group of the area's file name its tiles, as the file "area" (WorldMap.buildScene): the map
 * squares 49 and 50 both ways that MapData fills (game tiles 3136..3263, shown at the same map
 * tiles), each tile of the underlay of the map's ground there.
 */
final class WorldMapData {
	/** The area's id: its file in the group "details". */
	static final int AREA = 0;
	private static final int DETAILS_GROUP = 0;
	private static final int AREA_GROUP = 1;
	private static final int SQUARE = 49;
	/**
	 * The underlays of the map's ground, grass and the sand along x 7 to 9 of each square, by the
	 * ids that MapData's types take (from 1: 0 is none).
	 */
	private static final int GRASS = 1;
	private static final int SAND = 2;

	private WorldMapData() {
	}

	static void write(GameData data) throws IOException {
		data.put(23, DETAILS_GROUP, "details", details());
		data.put(23, AREA_GROUP, "main", "area", tiles());
	}

	/**
	 * The area: its file name and name, background colour, a short the client drops, the map tile it
	 * opens on (x, y), enabled, zoom 100%, a byte the client drops; then one section: plane 0, the
	 * game tiles' corners and the map tiles' corners.
	 */
	private static byte[] details() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("main\0Main map\0");
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(SQUARE * 64 + 64);
		out.writeShort(SQUARE * 64 + 64);
		out.writeByte(1);
		out.writeByte(100);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(0);
		int min = SQUARE * 64;
		int max = min + 127;
		for (int corner : new int[] {min, min, max, max, min, min, max, max}) {
			out.writeInt(corner);
		}
		return bytes.toByteArray();
	}

	/**
	 * The tiles: the underlay ids that compact tiles name (grass, sand) and the overlay ids (none),
	 * then for each map square a block of a whole square (0, its x and y), its 64 by 64 tiles x
	 * outer and y inner, each a compact tile of an underlay (flags: the underlay's index << 2).
	 */
	private static byte[] tiles() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(2);
		bytes.write(GRASS);
		bytes.write(SAND);
		bytes.write(0);
		for (int x = SQUARE; x <= SQUARE + 1; x++) {
			for (int y = SQUARE; y <= SQUARE + 1; y++) {
				bytes.write(0);
				bytes.write(x);
				bytes.write(y);
				for (int tile = 0; tile < 64 * 64; tile++) {
					bytes.write(tile / 64 >= 7 && tile / 64 <= 9 ? 1 << 2 : 0);
				}
			}
		}
		return bytes.toByteArray();
	}
}

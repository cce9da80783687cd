package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * What the client's loading sequence (GameStateUpdater.updateLoading) waits for besides the fonts
 * (FontData): the sprite sets of archive 8, the config groups of archive 28 and the Huffman table
 * (WorldMapData writes the world map's details). Archives that a stage only waits to be complete (2, 3, 12, 16 to 22,
 * 24 to 27, 29, 31, 33) are complete when empty; their own builders add to them.
 */
final class LoadingData {
	/**
	 * The sprite groups of archive 8 that CacheSetup.prepare reads by these names (this project's
	 * choice), each with its frame count, size and plain colour: placeholders, no art. They take
	 * groups 16 on, in this order (FontData's fonts take 0 to 2).
	 */
	static final Object[][] SPRITE_SETS = {
		{"chat icons", 2, 9, 0xffff00},
		{"map flag", 2, 8, 0xff0000},
		{"minimap dots", 7, 4, 0xffffff},
		{"click cross", 8, 16, 0xffff00},
		{"hitsplats", 4, 24, 0xc00000},
		{"hint icons", 2, 10, 0xffff00},
		{"head icons", 8, 24, 0xffffff},
		{"armor icons", 1, 8, 0x808080},
		{"weather icons", 1, 8, 0x808080},
		{"map textures", 1, 8, 0x808080},
		{"combat icons", 1, 8, 0x808080},
		{"card icons", 1, 8, 0x808080},
		{"compass", 1, 33, 0xc0c0c0},
		{"menu arrow", 1, 8, 0xffffff},
		{"terrain textures", 1, 8, 0x808080},
		{"loading sprites", 1, 8, 0x808080},
		{"menu header", 1, 8, 0x5d5447},
		{"menu header cap", 1, 8, 0x5d5447},
		{"menu footer", 1, 8, 0x5d5447},
		{"menu side", 1, 8, 0x5d5447},
		{"menu corner", 1, 8, 0x5d5447},
	};

	static void write(GameData data) throws IOException {
		for (int set = 0; set < SPRITE_SETS.length; set++) {
			Object[] row = SPRITE_SETS[set];
			data.put(8, 16 + set, (String) row[0], row[0].equals("compass") ? compass((Integer) row[2], (Integer) row[3])
					: plain((Integer) row[1], (Integer) row[2], (Integer) row[3]));
		}
		// ConfigRecord.parseConfig: opcodes ended by 0 (none here); SceneHelper.wrapArchive: any bytes
		data.put(28, 1, null, new byte[] {0});
		data.put(28, 3, null, new byte[] {0});
		// Huffman(lengths): a code length for each of the 256 byte values, all 8: each byte as it is
		byte[] lengths = new byte[256];
		Arrays.fill(lengths, (byte) 8);
		data.put(10, 0, "huffman", lengths);
	}

	/** frames square frames of size by size pixels, each filled with colour. */
	static byte[] plain(int frames, int size, int colour) {
		int[] sizes = new int[frames];
		byte[][] pixels = new byte[frames][size * size];
		Arrays.fill(sizes, size);
		for (byte[] frame : pixels) {
			Arrays.fill(frame, (byte) 1);
		}
		return sprites(new int[] {colour}, sizes, sizes, pixels);
	}

	/**
	 * The compass (drawn turned with the camera, AppearanceSpec.drawSprite): a size by size square
	 * of colour with a red mark from its centre to its top, pointing north, so that its turn shows.
	 */
	static byte[] compass(int size, int colour) {
		byte[] pixels = new byte[size * size];
		Arrays.fill(pixels, (byte) 1);
		for (int y = 2; y <= size / 2; y++) {
			for (int x = size / 2 - (y - 2) / 4 - 1; x <= size / 2 + (y - 2) / 4 + 1; x++) {
				pixels[y * size + x] = 2;
			}
		}
		return sprites(new int[] {colour, 0xff0000}, new int[] {size}, new int[] {size}, new byte[][] {pixels});
	}

	/**
	 * A sprite group (IndexedSprite.decodeFrames): each frame's flag byte (0: row by row, no
	 * alpha) and palette indices, the palette's colours after the transparent index 0 (3 bytes
	 * each), then the largest width and height, the palette size less 1, each frame's x offset,
	 * y offset, width and height (2 bytes each, all offsets 0) and the frame count.
	 */
	static byte[] sprites(int[] palette, int[] widths, int[] heights, byte[][] pixels) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			int maxWidth = 0;
			int maxHeight = 0;
			for (int frame = 0; frame < pixels.length; frame++) {
				out.writeByte(0);
				out.write(pixels[frame]);
				maxWidth = Math.max(maxWidth, widths[frame]);
				maxHeight = Math.max(maxHeight, heights[frame]);
			}
			for (int colour : palette) {
				out.writeByte(colour >> 16);
				out.writeShort(colour);
			}
			out.writeShort(maxWidth);
			out.writeShort(maxHeight);
			out.writeByte(palette.length);
			for (int[] values : new int[][] {new int[pixels.length], new int[pixels.length], widths, heights}) {
				for (int value : values) {
					out.writeShort(value);
				}
			}
			out.writeShort(pixels.length);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}

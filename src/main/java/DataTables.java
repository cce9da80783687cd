/**
 * The ids of the fonts that VboBuffer.loadModelTable makes ready for each toolkit (font metrics in
 * archive 13, glyphs in the sprite archive under the same id): none until CacheSetup.prepare sets
 * them, once the sprite archive is in.
 */
final class DataTables {
	static int[] modelIds = new int[0];
}

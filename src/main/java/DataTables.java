/**
 * The ids of the fonts that VboBuffer.loadModelTable makes ready at start (font metrics in archive
 * 13, glyphs in the sprite archive under the same id). No file of the client names them yet, so the
 * list starts empty.
 */
final class DataTables {
	static int[] modelIds = new int[0];
}

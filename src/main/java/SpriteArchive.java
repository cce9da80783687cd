/** Font metrics by font group, from the font metrics archive (Archives.fontMetrics). */
final class SpriteArchive {
	// The metrics of the font whose glyphs are sprite group id; null while the file is missing.
	static final LoginFlags loadSprites(Canvas3 canvas, int id, boolean keep) {
		return ArchiveReader.loadEntry(id, 0, -29213, Archives.fontMetrics);
	}
}

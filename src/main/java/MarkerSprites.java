/** The id of the sprite group of the chat icons (GlyphSet.current), set by CacheSetup.prepare. */
final class MarkerSprites {
	static int tagGroupId;
}

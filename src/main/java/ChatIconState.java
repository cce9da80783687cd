/** Where NodeCache.buildImageTags starts placing its sprites in GlyphSet.current: the slots before it hold fixed icons. */
final class ChatIconState {
	static int clearCount;
}

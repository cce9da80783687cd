/** Width of the game view (see AssetCache.drawPanel). */
final class PageState {
	static short pageCount;
}

/** Left edge of the game view (see AssetCache.drawPanel). */
final class SortState {
	static int sortKey;
}

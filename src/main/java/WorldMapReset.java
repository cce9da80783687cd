/** Resets the world map filters. */
final class WorldMapReset {
	/** Shows every map element again (5237): the category and element filters of 5231 and 5233 are cleared. */
	static final void reset(boolean check) {
		MapCategoryFilters.hiddenCategories = new NodeCache(16);
		MapElementFilters.hiddenElements = new NodeCache(16);
	}
}

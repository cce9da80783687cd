/** The map-element categories that scripts hid from the world map, each a node under its id. */
final class MapCategoryFilters {
	static NodeCache hiddenCategories = new NodeCache(16);
}

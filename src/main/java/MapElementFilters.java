/** The map elements that scripts hid from the world map, each a node under its id. */
final class MapElementFilters {
	static NodeCache hiddenElements = new NodeCache(16);
}

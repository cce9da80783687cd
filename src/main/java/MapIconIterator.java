/** Walks on through the world map markers. */
final class MapIconIterator {
	/** The marker after the last one handed out by MapIcons.first or next, or null. */
	static final MapIcon next(int check) {
		if (WorldMap.renderList == null) {
			return null;
		}
		return MapIcon.of((TileCache) WorldMap.renderList.next(-20740));
	}
}

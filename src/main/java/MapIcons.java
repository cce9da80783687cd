/** Walks the world map markers from the start. */
final class MapIcons {
	/** The first marker of the world map (WorldMap.renderList), or null. */
	static final MapIcon first(int check) {
		if (WorldMap.renderList == null) {
			return null;
		}
		return MapIcon.of((TileCache) WorldMap.renderList.first((byte) 112));
	}
}

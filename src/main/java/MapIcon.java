/** A world map marker as scripts read it (5212, 5213). */
final class MapIcon {
	/** The map element id. */
	int type;
	/** Always 0: markers are placed on the map's own plane. */
	int plane;
	/** Map tile, relative to WorldMap.originX and originY. */
	int x;
	int y;

	/** The icon of a world map marker, or null for none. */
	static final MapIcon of(TileCache marker) {
		if (marker == null) {
			return null;
		}
		MapIcon icon = new MapIcon();
		icon.type = marker.lastIndex;
		icon.x = marker.tileX;
		icon.y = marker.tileY;
		return icon;
	}
}

/** The world map's view centre, y in map tiles from WorldMap.originY; x is MapScroll.centreX. */
final class MapView {
	static int centreY;
}

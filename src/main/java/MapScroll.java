/** The world map's view centre, x in map tiles from WorldMap.originX; y is MapView.centreY. */
final class MapScroll {
	static int centreX;
}

final class WorldMapCamera {

	/** Centres the world map view on a map tile. */
	static final void centerOn(int mapX, int check, int mapY) {
		MapScroll.centreX = mapX - WorldMap.originX;
		MapView.centreY = mapY - WorldMap.originY;
	}
}

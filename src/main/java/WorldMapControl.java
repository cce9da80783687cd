final class WorldMapControl {

	/**
	 * Sets the zoom that the world map eases to, from a percentage as ZoomLevels.getZoomFactor
	 * reports it: 37, 50, 75, 100 and 200 give 3, 4, 6, 8 and 16; anything else gives 8.
	 */
	static final void setZoom(boolean check, int percent) {
		if (percent == 37)
			WorldMap.targetZoom = 3.0F;
		else if (percent == 50)
			WorldMap.targetZoom = 4.0F;
		else if (percent == 75)
			WorldMap.targetZoom = 6.0F;
		else if (percent == 200)
			WorldMap.targetZoom = 16.0F;
		else
			WorldMap.targetZoom = 8.0F;
	}
}

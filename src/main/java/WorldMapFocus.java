final class WorldMapFocus {

	/**
	 * Opens the world map on an area, centred on game tile (x, y) when both are not -1. Another
	 * area is loaded afresh (LoadingScreen.advanceLoadingState centres it); in the loaded area the
	 * view moves at once. recentre centres on the tile even when the player is in view.
	 */
	static final void focus(int check, int areaId, int y, boolean recentre, int x) {
		MapArea area = WorldMap.areaForId(areaId);
		if (area == null)
			return;
		MapFlags.recentre = recentre;
		if (area != WorldMap.area || MapLoading.stage < 100) {
			WorldMap.area = area;
			MapJump.targetX = x;
			MapJumpState.targetY = y;
			MapLoading.stage = 0;
			return;
		}
		if (x != -1 && y != -1) {
			int[] position = new int[3];
			position[1] = -1;
			area.toMapPosition(x, false, y, position);
			if (position[1] != -1)
				WorldMapCamera.centerOn(position[1], 0, position[2]);
		}
	}
}

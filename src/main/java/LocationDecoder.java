/**
 * Places the locations of each loaded map region (one location file a region, in the order of
 * RegionCoordinates.packed) into a scene, as UiUtil.drawMinimapMarkers does for its terrain.
 */
final class LocationDecoder {
	static final void decode(byte[][] regions, int check, TileDrawer scene) {
		for (int index = 0; index < regions.length; index++) {
			byte[] data = regions[index];
			if (data == null)
				continue;
			int worldX = -WorldOrigin.baseX + 64 * (RegionCoordinates.packed[index] >> 8);
			int worldY = -ModelDecoder.releaseCount + (RegionCoordinates.packed[index] & 255) * 64;
			SceneHelper.flushPending(-101);
			scene.readLocationStream(SceneData.collisionMaps, worldY, LocationSpawn.activeRenderer, (byte) -120, worldX, data);
		}
	}
}

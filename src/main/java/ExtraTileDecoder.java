/**
 * Decodes each loaded region's tile data file (ClassHelper.tileData, in RegionCoordinates.packed
 * order): environment, lights and area flags, into the main scene.
 */
final class ExtraTileDecoder {
	static final void decode(boolean check) {
		for (int index = 0; index < ClassHelper.tileData.length; index++) {
			byte[] data = ClassHelper.tileData[index];
			if (data == null)
				continue;
			int baseX = (RegionCoordinates.packed[index] >> 8) * 64 - WorldOrigin.baseX;
			int baseZ = (RegionCoordinates.packed[index] & 0xff) * 64 - ModelDecoder.releaseCount;
			Scenes.main.decodeTileData(baseZ, LocationSpawn.activeRenderer, new PacketBuffer(data), null, -85, baseX);
		}
	}
}

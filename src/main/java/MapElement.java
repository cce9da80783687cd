/**
 * A drawn element with a colour, a second colour and a draw mode (StaticElementLoader scales
 * and draws it). Its static decodeInstancedLocations places the locations of an instanced map.
 */
class MapElement {
	int colour;
	int secondaryColour;
	int mode;

	MapElement(int colour, int secondaryColour, int mode) {
		this.colour = colour;
		this.secondaryColour = secondaryColour;
		this.mode = mode;
	}

	/**
	 * Chunk by chunk as MapSceneLoader.buildScene places the terrain: each 8x8 chunk of
	 * ClipShape.chunkData names a source region, plane, chunk and rotation, and that region's
	 * location file (RegionCoordinates.packed order) supplies its locations.
	 */
	static final void decodeInstancedLocations(int check, byte[][] regions, TileDrawer scene) {
		for (int plane = 0; plane < scene.planeCount; plane++) {
			for (int chunkRow = 0; chunkRow < MapSize.areaWidth >> 3; chunkRow++) {
				for (int chunkCol = 0; chunkCol < SpriteData.areaLength >> 3; chunkCol++) {
					int flags = ClipShape.chunkData[plane][chunkRow][chunkCol];
					if (flags == -1)
						continue;
					int sourcePlane = flags >> 24 & 3;
					if (scene.lowMemory && sourcePlane != 0)
						continue;
					int rotation = flags >> 1 & 3;
					int sourceX = flags >> 14 & 0x3ff;
					int sourceY = flags >> 3 & 0x7ff;
					int regionId = sourceY / 8 + (sourceX / 8 << 8);
					for (int index = 0; index < RegionCoordinates.packed.length; index++) {
						if (RegionCoordinates.packed[index] == regionId && regions[index] != null) {
							scene.decodeLocationStream(rotation, sourcePlane, chunkCol * 8, (sourceY & 7) * 8, (sourceX & 7) * 8,
									chunkRow * 8, plane, regions[index], -1, LocationSpawn.activeRenderer, SceneData.collisionMaps);
							break;
						}
					}
				}
			}
		}
	}
}

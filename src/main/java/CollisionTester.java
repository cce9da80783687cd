/**
 * Whether a scene point lies in the shadow of one of the occluders that
 * AssetCache.collectVisibleSprites kept for this frame (VisiblePanels.visible, ModelLoader2.initCount
 * of them). Each occluder's slopes grow its bounds, in 1/256 units, per unit of distance behind it.
 */
final class CollisionTester {
	static final boolean testPoint(int x, int y, int z) {
		for (int index = 0; index < ModelLoader2.initCount; index++) {
			SceneState2 occluder = VisiblePanels.visible[index];
			int depth;
			if (occluder.cullMode == 1) {
				depth = occluder.minX - x;
			} else if (occluder.cullMode == 2) {
				depth = x - occluder.minX;
			} else if (occluder.cullMode == 3) {
				depth = occluder.minZ - z;
			} else if (occluder.cullMode == 4) {
				depth = z - occluder.minZ;
			} else if (occluder.cullMode == 5) {
				depth = y - occluder.minY;
			} else {
				continue;
			}

			if (depth <= 0) {
				continue;
			}

			if (occluder.cullMode <= 2) {
				if (z >= occluder.minZ + (occluder.minZSlope * depth >> 8) && z <= occluder.maxZ + (occluder.maxZSlope * depth >> 8)
						&& y >= occluder.minY + (occluder.minYSlope * depth >> 8) && y <= occluder.maxY + (occluder.maxYSlope * depth >> 8)) {
					return true;
				}
			} else if (occluder.cullMode <= 4) {
				if (x >= occluder.minX + (occluder.minXSlope * depth >> 8) && x <= occluder.maxX + (occluder.maxXSlope * depth >> 8)
						&& y >= occluder.minY + (occluder.minYSlope * depth >> 8) && y <= occluder.maxY + (occluder.maxYSlope * depth >> 8)) {
					return true;
				}
			} else if (x >= occluder.minX + (occluder.minXSlope * depth >> 8) && x <= occluder.maxX + (occluder.maxXSlope * depth >> 8)
					&& z >= occluder.minZ + (occluder.minZSlope * depth >> 8) && z <= occluder.maxZ + (occluder.maxZSlope * depth >> 8)) {
				return true;
			}
		}

		return false;
	}
}

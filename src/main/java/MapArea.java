/**
 * One world-map area from the "details" group: its names, where the map opens, and the sections
 * (CollisionBox) that map game tiles onto the area's own map tiles.
 */
final class MapArea extends NodeLink {
	int id;
	String fileName;
	String name;
	int backgroundColor;
	int origin;
	boolean enabled;
	int zoomPercent;
	int minX = 12800;
	int minY = 12800;
	int maxX;
	int maxY;
	ActorUpdater collisionBoxes = new ActorUpdater();

	MapArea(int id, String fileName, String name, int backgroundColor, int unused, int originX, int originY, boolean enabled, int zoomPercent, int unusedByte) {
		this.id = id;
		this.fileName = fileName;
		this.name = name;
		this.backgroundColor = backgroundColor;
		origin = originX << 14 | originY;
		this.enabled = enabled;
		this.zoomPercent = zoomPercent;
	}

	/**
	 * Sets the size of the loaded map square (ActorState.loadMapRegions): sizeIndex picks 104, 120,
	 * 136 or 168 tiles from ModelRenderBuffer.offsets, for both axes.
	 */
	static final void setPlaneSize(byte check, int sizeIndex) {
		MapSize.areaWidth = ModelRenderBuffer.offsets[sizeIndex];
		SpriteData.areaLength = ModelRenderBuffer.offsets[sizeIndex];
	}

	/** Takes the map bounds from the map rectangles of the sections. */
	final void finish(byte check) {
		for (CollisionBox box = (CollisionBox) collisionBoxes.first((byte) 0); box != null; box = (CollisionBox) collisionBoxes.next(0)) {
			if (box.offsetY < minX)
				minX = box.offsetY;
			if (box.sizeX > maxX)
				maxX = box.sizeX;
			if (box.offsetX < minY)
				minY = box.offsetX;
			if (box.sizeY > maxY)
				maxY = box.sizeY;
		}
	}

	/** True when a section's game rectangle holds the tile, on any plane. */
	final boolean contains(int check, int y, int x) {
		for (CollisionBox box = (CollisionBox) collisionBoxes.first((byte) 0); box != null; box = (CollisionBox) collisionBoxes.next(0)) {
			if (box.containsPoint(x, true, y))
				return true;
		}
		return false;
	}

	/** Game tile on a plane to map tile: out[1] x, out[2] y. False when no section holds it. */
	final boolean worldToMap(int x, int check, int plane, int y, int[] out) {
		for (CollisionBox box = (CollisionBox) collisionBoxes.first((byte) 0); box != null; box = (CollisionBox) collisionBoxes.next(0)) {
			if (box.overlaps(x, -1368, y, plane)) {
				box.writeBounds(x, y, out, false);
				return true;
			}
		}
		return false;
	}

	/** As worldToMap, but on any plane; out is left as it was when no section holds the tile. */
	final void toMapPosition(int x, boolean check, int y, int[] out) {
		for (CollisionBox box = (CollisionBox) collisionBoxes.first((byte) 0); box != null; box = (CollisionBox) collisionBoxes.next(0)) {
			if (box.containsPoint(x, true, y)) {
				box.writeBounds(x, y, out, false);
				return;
			}
		}
	}

	/** Map tile to game tile: out[0] plane, out[1] x, out[2] y. */
	final boolean mapToWorld(int y, int[] out, int check, int x) {
		for (CollisionBox box = (CollisionBox) collisionBoxes.first((byte) 0); box != null; box = (CollisionBox) collisionBoxes.next(0)) {
			if (box.withinRange(x, y, (byte) -57)) {
				box.writeOffsets(x, y, out, (byte) 86);
				return true;
			}
		}
		return false;
	}
}

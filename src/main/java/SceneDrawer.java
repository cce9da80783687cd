/**
 * Shares vertex normals between an entity of the scene and the entities on the tiles around it
 * (PacketBuffer.drawScene), so that the shading runs on across tile edges.
 */
final class SceneDrawer {

	/** Merges entity, which covers sizeX by sizeY tiles from x, y (x the grid's first index), with each visible neighbour. */
	static final void addEntity(Canvas3 canvas, AbstractScene entity, int plane, int x, int y, int sizeX, int sizeY) {
		// An entity on several tiles is listed on each of them; it is merged from its first one.
		if (entity instanceof AnimationFrame && (((AnimationFrame) entity).originY != x || ((AnimationFrame) entity).originX != y)) {
			return;
		}
		ChainNode[][] tiles = ValueResolver.levelData[plane];
		for (int nx = x - 1; nx <= x + sizeX; nx++) {
			if (nx < 0 || nx >= tiles.length) {
				continue;
			}
			for (int ny = y - 1; ny <= y + sizeY; ny++) {
				if (ny < 0 || ny >= tiles[nx].length || (nx >= x && nx < x + sizeX && ny >= y && ny < y + sizeY)) {
					continue;
				}
				ChainNode tile = tiles[nx][ny];
				if (tile == null) {
					continue;
				}
				// Offsets in fine units, 512 to a tile.
				int dx = (nx - x) * 512;
				int dz = (ny - y) * 512;
				merge(canvas, entity, tile.slot, dx, dz);
				merge(canvas, entity, tile.altSlot, dx, dz);
				merge(canvas, entity, tile.extraRef, dx, dz);
				for (LinkedNode node = tile.chainHead; node != null; node = node.next) {
					merge(canvas, entity, node.entity, dx, dz);
				}
			}
		}
	}

	private static void merge(Canvas3 canvas, AbstractScene entity, AbstractScene other, int dx, int dz) {
		if (other != null && other != entity && other.isVisible(0)) {
			entity.copyRegion(other, 0, canvas, dx, -8763, dz, true);
		}
	}
}

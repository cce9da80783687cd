/**
 * Small integer helpers, the border-box fill clipped to the drawing area, the pending ping of
 * the current server.
 */
final class MathUtil {
	static PingRequest pendingRequest;

	/** Number of bits needed to hold value: 1600 gives 11. */
	static final int bitLength(int value, int check) {
		return 32 - Integer.numberOfLeadingZeros(value);
	}

	static final boolean isPowerOfTwo(int value, byte check) {
		return (value & value - 1) == 0;
	}

	static final int divide(int divisor, byte check, int dividend) {
		return dividend / divisor;
	}

	/**
	 * TileRenderer2.shadeRows for a box that crosses the drawing area's edges: rows top to bottom
	 * and columns left up to right, a border of thickness in outer, the inside in inner.
	 */
	static final void renderClipped(int inner, int bottom, int right, int left, int top, int outer, int check, int thickness) {
		int firstRow = Math.max(top, RasterState.clipTop);
		int lastRow = Math.min(bottom, RasterState.clipBottom);
		int firstColumn = Math.max(left, RasterState.clipLeft);
		int endColumn = Math.min(right, RasterState.clipRight + 1);
		for(int row = firstRow; row <= lastRow; ++row) {
			int[] pixels = RasterState.rows[row];
			boolean edgeRow = row < top + thickness || row > bottom - thickness;
			for(int column = firstColumn; column < endColumn; ++column) {
				boolean edge = edgeRow || column < left + thickness || column >= right - thickness;
				pixels[column] = edge ? outer : inner;
			}
		}
	}

	/**
	 * The projectiles' part of the game tick (GlVertexBuffer.processFrame). A projectile of
	 * WorldQueues.sharedPool on another plane than the player's, or past its end cycle (delay), is
	 * dropped; one whose start cycle (baseId) has come moves one cycle along the arc that setTarget
	 * aimed.
	 */
	static final void processPending(int check) {
		for (ProjectileNode node = (ProjectileNode) WorldQueues.sharedPool.first((byte) 51); node != null; node = (ProjectileNode) WorldQueues.sharedPool.next(-20740)) {
			Projectile2 projectile = node.projectile;
			if (projectile.layerType != WorldState.plane || GameClock.cycle > projectile.delay) {
				node.unlink(30604);
			} else if (GameClock.cycle >= projectile.baseId) {
				projectile.update(256, 1);
			}
		}
	}
}

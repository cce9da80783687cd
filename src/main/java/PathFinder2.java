/**
 * Builds a walking route on a 128 by 128 grid centred on the start tile. findPath clears the
 * shared direction and cost grids, lets one of three routers chosen by shape fill them and set the
 * end tile, and optionally falls back to the reachable tile nearest the target. It then walks back
 * along the direction bits to the start, recording turning points, and copies them into the
 * caller's arrays in start-to-end order. Instances only store the fields set by the constructor.
 */
final class PathFinder2 extends CacheNode2 {

	boolean allowDiagonal;
	int originX;
	static int invocations;
	int originY;
	static float scale;
	int limit;
	int width;
	int height;

	static final int findPath(int targetX, int baseY, int sizeY, int[] pathX, int flagA, int flagB, int flagC,
			boolean nearest, int extent, int[] pathY, CollisionMap slots, byte unused, int sizeX, int shape, int baseX) {
		for (int sx = 0; sx < 128; sx++) {
			for (int sy = 0; sy < 128; sy++) {
				PingRequest.directions[sx][sy] = 0;
				// 99999999 marks an unvisited cell, and the fallback treats cells with cost below
				// 100 as reached.
				HslColor.colorTable[sx][sy] = 99999999;
			}
		}
		invocations++;

		boolean found;
		if (shape == 1) {
			found = ClipShape.findRoute(extent, slots, sizeY, 4095, flagC, baseY, baseX, flagB, sizeX, targetX, flagA);
		} else if (shape == 2) {
			found = TileDefinition.floodFill(flagC, flagA, 256, slots, sizeX, sizeY, baseY, flagB, baseX, extent, targetX);
		} else {
			found = ObjectRouter.findRoute(baseX, extent, baseY, flagB, flagC, flagA, slots, false, sizeY, targetX, sizeX,
					shape);
		}
		// The grid origin puts the start at cell (64, 64).
		int offX = -64 + baseX;
		int offY = -64 + baseY;
		int bestX = PathResult.finalX;
		int bestY = DateUtil.resetCount;

		if (!found) {
			if (!nearest) {
				return -1;
			}
			// No exact route: pick the reachable tile closest to the target rectangle
			int bestDist = Integer.MAX_VALUE;
			int bestCost = Integer.MAX_VALUE;
			// Searches ±10 around the target corner for the reached cell nearest the target
			// rectangle, breaking ties by lower cost. For example, targetX 10, sizeX 2 and tx 14
			// give dxA = 3, the distance to column 11.
			for (int tx = -10 + targetX; tx <= targetX + 10; tx++) {
				for (int ty = -10 + flagA; ty <= 10 + flagA; ty++) {
					int gx = tx - offX;
					int gy = ty - offY;
					if (gx < 0 || gy < 0 || gx >= 128 || gy >= 128 || HslColor.colorTable[gx][gy] >= 100) {
						continue;
					}
					int dxA = 0;
					if (tx < targetX) {
						dxA = targetX + -tx;
					} else if (tx > -1 + targetX + sizeX) {
						dxA = -sizeX + tx + (1 + -targetX);
					}
					int dyA = 0;
					if (ty < flagA) {
						dyA = -ty + flagA;
					} else if (ty > flagA + sizeY - 1) {
						dyA = 1 + ty + (-sizeY + -flagA);
					}
					int dist = dyA * dyA + dxA * dxA;
					if (dist < bestDist || dist == bestDist && bestCost > HslColor.colorTable[gx][gy]) {
						bestX = tx;
						bestDist = dist;
						bestCost = HslColor.colorTable[gx][gy];
						bestY = ty;
					}
				}
			}
			if (bestDist == Integer.MAX_VALUE) {
				return -1;
			}
		}
		// Returns 0 when the end is the start, -1 when no route or fallback was found, and
		// otherwise the number of points written.
		if (baseX == bestX && baseY == bestY) {
			return 0;
		}
		int len = 0;
		if (unused > -51) {
			scale = 0.45666397F;
		}
		PathStepsX.steps[len] = bestX;
		PathStepsY.steps[len++] = bestY;
		int prevDir = PingRequest.directions[bestX - offX][bestY - offY];
		int dir = prevDir;
		// Walk back from the end tile to the start, recording each change of direction
		while (bestX != baseX || bestY != baseY) {
			if (prevDir != dir) {
				prevDir = dir;
				PathStepsX.steps[len] = bestX;
				PathStepsY.steps[len++] = bestY;
			}
			if ((dir & 1) != 0) {
				++bestY;
			} else if ((dir & 4) != 0) {
				--bestY;
			}
			if ((dir & 2) != 0) {
				++bestX;
			} else if ((dir & 8) != 0) {
				--bestX;
			}
			dir = PingRequest.directions[bestX - offX][bestY - offY];
		}

		int outCount = 0;
		// Points are copied in reverse, truncated to pathX.length. pathX and pathY need at least
		// one slot each, because one write happens before the length check.
		while (len-- > 0) {
			pathX[outCount] = PathStepsX.steps[len];
			pathY[outCount++] = PathStepsY.steps[len];
			if (pathX.length <= outCount) {
				break;
			}
		}
		return outCount;
	}

	PathFinder2(int width, int height, int originX, int limit, int originY, boolean allowDiagonal) {
		this.limit = limit;
		this.height = height;
		this.allowDiagonal = allowDiagonal;
		this.originY = originY;
		this.originX = originX;
		this.width = width;
	}
}

/**
 * The collision flags of one plane, a cell a tile. The routers (TileDefinition.floodFill,
 * ClipShape.findRoute, ObjectRouter.findRoute) test these bits, and the masks there fix the
 * layout: a wall on a side of the tile is WALL_NW..WALL_W (the eight sides, 0x400000 up to
 * 0x20000000), a solid object 0x40000000, a blocked floor 0x200000 and a ground decoration
 * 0x40000. Walls and objects that also stop projectiles set the same sides shifted down
 * (0x200 up to 0x10000) and 0x20000. The outer five tiles of each edge start blocked, so a
 * router's neighbour tests never leave the grid.
 */
final class CollisionMap {
	static final int WALL_NW = 0x400000;
	static final int WALL_N = 0x800000;
	static final int WALL_NE = 0x1000000;
	static final int WALL_E = 0x2000000;
	static final int WALL_SE = 0x4000000;
	static final int WALL_S = 0x8000000;
	static final int WALL_SW = 0x10000000;
	static final int WALL_W = 0x20000000;
	static final int OBJECT = 0x40000000;
	static final int BLOCKED = 0x200000;
	static final int DECORATION = 0x40000;
	static final int PROJECTILE_SHIFT = 13;
	static final int PROJECTILE_OBJECT = 0x20000;
	// What a tile must not hold for a walker to stand on it.
	static final int SOLID = OBJECT | BLOCKED | DECORATION;

	int offsetX;
	int offsetZ;
	private int width;
	private int length;
	int[][] flags;

	CollisionMap(int width, int length) {
		this.width = width;
		this.length = length;
		flags = new int[width][length];
		reset(false);
	}

	final void reset(boolean check) {
		for (int x = 0; x < width; x++) {
			for (int z = 0; z < length; z++) {
				flags[x][z] = x < 5 || z < 5 || x >= width - 5 || z >= length - 5 ? BLOCKED : 0;
			}
		}
	}

	final void clearTile(int x, int z, int check) {
		flags[x - offsetX][z - offsetZ] = 0;
	}

	final void flagGroundDecoration(int z, int x, int flag) {
		flags[x - offsetX][z - offsetZ] |= flag;
	}

	final void flagBlocked(int x, int z, byte check) {
		flags[x - offsetX][z - offsetZ] |= BLOCKED;
	}

	final void unflagGroundDecoration(byte check, int x, int z) {
		flags[x - offsetX][z - offsetZ] &= ~DECORATION;
	}

	private void set(int x, int z, int flag, boolean add) {
		x -= offsetX;
		z -= offsetZ;
		if (x >= 0 && z >= 0 && x < width && z < length) {
			if (add) {
				flags[x][z] |= flag;
			} else {
				flags[x][z] &= ~flag;
			}
		}
	}

	private void object(int x, int z, int sizeX, int sizeZ, boolean blocksProjectiles, boolean solid, boolean add) {
		int flag = (solid ? OBJECT : 0) | (blocksProjectiles ? PROJECTILE_OBJECT : 0);
		for (int dx = 0; dx < sizeX; dx++) {
			for (int dz = 0; dz < sizeZ; dz++) {
				set(x + dx, z + dz, flag, add);
			}
		}
	}

	final void addObject(int z, int sizeX, int sizeZ, boolean blocksProjectiles, int x, int check, boolean solid) {
		object(x, z, sizeX, sizeZ, blocksProjectiles, solid, true);
	}

	// The footprint is given unrotated: rotations 1 and 3 swap width and length.
	final void removeObject(boolean blocksProjectiles, boolean solid, int z, int length, int check, int rotation, int x, int width) {
		if ((rotation & 1) != 0) {
			object(x, z, length, width, blocksProjectiles, solid, false);
		} else {
			object(x, z, width, length, blocksProjectiles, solid, false);
		}
	}

	// Sides by rotation: a straight wall (shape 0) lies on the W, N, E or S side, a diagonal
	// corner (1 and 3) on the NW, NE, SE or SW corner, and an L wall (2) on two sides.
	private static final int[] STRAIGHT = { WALL_W, WALL_N, WALL_E, WALL_S };
	private static final int[] CORNER = { WALL_NW, WALL_NE, WALL_SE, WALL_SW };
	private static final int[] STEP_X = { -1, 0, 1, 0 };
	private static final int[] STEP_Z = { 0, 1, 0, -1 };

	private void wall(int x, int z, int shape, int rotation, boolean blocksProjectiles, boolean solid, boolean add) {
		int r = rotation & 3;
		int[] sides;
		int[][] steps;
		if (shape == 0) {
			sides = new int[] { STRAIGHT[r] };
			steps = new int[][] { { STEP_X[r], STEP_Z[r], opposite(STRAIGHT[r]) } };
		} else if (shape == 2) {
			int s = (r + 1) & 3;
			sides = new int[] { STRAIGHT[r], STRAIGHT[s] };
			steps = new int[][] { { STEP_X[r], STEP_Z[r], opposite(STRAIGHT[r]) }, { STEP_X[s], STEP_Z[s], opposite(STRAIGHT[s]) } };
		} else {
			// A corner: the diagonal neighbour gets the opposite corner.
			int s = (r + 1) & 3;
			sides = new int[] { CORNER[r] };
			steps = new int[][] { { STEP_X[r] + STEP_X[s], STEP_Z[r] + STEP_Z[s], opposite(CORNER[r]) } };
		}
		for (int i = 0; i < sides.length; i++) {
			int flag = 0;
			int far = 0;
			if (solid) {
				flag |= sides[i];
				far |= steps[i][2];
			}
			if (blocksProjectiles) {
				flag |= sides[i] >>> PROJECTILE_SHIFT;
				far |= steps[i][2] >>> PROJECTILE_SHIFT;
			}
			set(x, z, flag, add);
			set(x + steps[i][0], z + steps[i][1], far, add);
		}
	}

	private static int opposite(int side) {
		// The eight sides run NW, N, NE, E, SE, S, SW, W over consecutive bits, so the opposite
		// side is four bits away.
		int bit = Integer.numberOfTrailingZeros(side) - 22;
		return WALL_NW << ((bit + 4) & 7);
	}

	final void addWall(int x, boolean blocksProjectiles, int shape, int rotation, int check, int z, boolean solid) {
		wall(x, z, shape, rotation, blocksProjectiles, solid, true);
	}

	final void removeWall(int rotation, byte check, int z, int x, int shape, boolean solid, boolean blocksProjectiles) {
		wall(x, z, shape, rotation, blocksProjectiles, solid, false);
	}

	// Whether a walker of size x size at (x, z) may take one step of (dx, dz). Entering cells
	// must hold no solid and no wall on the sides the walker's body crosses; a diagonal step
	// also needs both straight steps around the corner.
	final boolean canStep(int x, int z, int size, int dx, int dz) {
		if (dx != 0 && dz != 0) {
			return canStep(x, z, size, dx, 0) && canStep(x, z, size, 0, dz) && canStep(x + dx, z, size, 0, dz)
					&& canStep(x, z + dz, size, dx, 0);
		}
		x -= offsetX;
		z -= offsetZ;
		for (int i = 0; i < size; i++) {
			int cx;
			int cz;
			int mask = SOLID;
			if (dx != 0) {
				cx = dx < 0 ? x - 1 : x + size;
				cz = z + i;
				mask |= dx < 0 ? WALL_E : WALL_W;
				if (i < size - 1) {
					mask |= WALL_N | (dx < 0 ? WALL_NE : WALL_NW);
				}
				if (i > 0) {
					mask |= WALL_S | (dx < 0 ? WALL_SE : WALL_SW);
				}
			} else {
				cx = x + i;
				cz = dz < 0 ? z - 1 : z + size;
				mask |= dz < 0 ? WALL_N : WALL_S;
				if (i < size - 1) {
					mask |= WALL_E | (dz < 0 ? WALL_NE : WALL_SE);
				}
				if (i > 0) {
					mask |= WALL_W | (dz < 0 ? WALL_NW : WALL_SW);
				}
			}
			if (cx < 0 || cz < 0 || cx >= width || cz >= length || (flags[cx][cz] & mask) != 0) {
				return false;
			}
		}
		return true;
	}

	// Whether the walker's square touches the target rectangle on a side whose tiles are open
	// toward it; accessMask bits 1, 2, 4 and 8 close the target's N, E, S and W sides.
	final boolean reachedArea(int sizeX, int x, int destZ, int destSizeX, int destSizeZ, int destX, int sizeZ, int accessMask, byte check, int z) {
		int maxX = x + sizeX - 1;
		int maxZ = z + sizeZ - 1;
		int destMaxX = destX + destSizeX - 1;
		int destMaxZ = destZ + destSizeZ - 1;
		if (x <= destMaxX && maxX >= destX && z <= destMaxZ && maxZ >= destZ) {
			return true;
		}
		boolean overlapX = x <= destMaxX && maxX >= destX;
		boolean overlapZ = z <= destMaxZ && maxZ >= destZ;
		if (overlapZ && maxX == destX - 1 && (accessMask & 8) == 0) {
			return free(maxX, Math.max(z, destZ), WALL_E);
		}
		if (overlapZ && x == destMaxX + 1 && (accessMask & 2) == 0) {
			return free(x, Math.max(z, destZ), WALL_W);
		}
		if (overlapX && maxZ == destZ - 1 && (accessMask & 4) == 0) {
			return free(Math.max(x, destX), maxZ, WALL_N);
		}
		if (overlapX && z == destMaxZ + 1 && (accessMask & 1) == 0) {
			return free(Math.max(x, destX), z, WALL_S);
		}
		return false;
	}

	private boolean free(int x, int z, int wall) {
		x -= offsetX;
		z -= offsetZ;
		return x >= 0 && z >= 0 && x < width && z < length && (flags[x][z] & wall) == 0;
	}

	final boolean reachedObject(int destZ, int size, byte check, int destSizeZ, int x, int destX, int z, int destSizeX, int accessMask) {
		return reachedArea(size, x, destZ, destSizeX, destSizeZ, destX, size, accessMask, (byte) -108, z);
	}

	// A wall is reached from its own tile, or from a tile beside it that no wall of its own
	// separates from the wall's tile; the side the wall stands on is reached through it.
	final boolean reachedWall(int destZ, int size, int rotation, int destX, byte check, int shape, int z, int x) {
		if (x <= destX && destX < x + size && z <= destZ && destZ < z + size) {
			return true;
		}
		int r = rotation & 3;
		for (int side = 0; side < 4; side++) {
			int nx = destX + STEP_X[side];
			int nz = destZ + STEP_Z[side];
			if (!(x <= nx && nx < x + size && z <= nz && nz < z + size)) {
				continue;
			}
			boolean wallSide = shape == 0 ? side == r : shape == 2 && (side == r || side == ((r + 1) & 3));
			if (wallSide || shape == 9 || free(destX, destZ, STRAIGHT[side])) {
				return true;
			}
		}
		return false;
	}

	// Wall decorations (shapes 6 to 8) are reached like a wall at the same spot, from any open
	// side.
	final boolean reachedDecoration(int rotation, int check, int destZ, int size, int destX, int shape, int x, int z) {
		if (x <= destX && destX < x + size && z <= destZ && destZ < z + size) {
			return true;
		}
		for (int side = 0; side < 4; side++) {
			int nx = destX + STEP_X[side];
			int nz = destZ + STEP_Z[side];
			if (x <= nx && nx < x + size && z <= nz && nz < z + size && free(destX, destZ, STRAIGHT[side])) {
				return true;
			}
		}
		return false;
	}
	// A tile (x, z) of an 8x8 chunk turned by rotation quarter turns: its new x and its new z
	// (the row). ChunkRotation.rotateColumn and FloorLookup.rotateTileZ are the same turns.
	static final int rotateTileX(int x, int z, boolean check, int rotation) {
		rotation &= 3;
		return rotation == 0 ? x : rotation == 1 ? z : rotation == 2 ? 7 - x : 7 - z;
	}

	static final int rotateRow(int x, int z, boolean check, int rotation) {
		rotation &= 3;
		return rotation == 0 ? z : rotation == 1 ? 7 - x : rotation == 2 ? 7 - z : x;
	}

	// Height in units of 8 for a tile that the map gives none: smooth lattice noise over three
	// octaves, from 10 to 60.
	static final int generateHeight(int check, int x, int z) {
		int sum = smoothNoise(x + 45365, z + 91923, 4) - 128 + (smoothNoise(x + 10294, z + 37821, 2) - 128 >> 1)
				+ (smoothNoise(x, z, 1) - 128 >> 2);
		int height = (int) (sum * 0.3) + 35;
		return height < 10 ? 10 : height > 60 ? 60 : height;
	}

	// Noise from 0 to 255, cosine-interpolated between lattice points step tiles apart.
	private static int smoothNoise(int x, int z, int step) {
		int cellX = x / step;
		int cellZ = z / step;
		int fracX = x & step - 1;
		int fracZ = z & step - 1;
		int a = lattice(cellX, cellZ);
		int b = lattice(cellX + 1, cellZ);
		int c = lattice(cellX, cellZ + 1);
		int d = lattice(cellX + 1, cellZ + 1);
		int top = blend(a, b, fracX, step);
		int bottom = blend(c, d, fracX, step);
		return blend(top, bottom, fracZ, step);
	}

	private static int blend(int a, int b, int frac, int step) {
		double f = (1 - Math.cos(Math.PI * frac / step)) / 2;
		return (int) (a * (1 - f) + b * f);
	}

	// A hashed value from 0 to 255 for each lattice point.
	private static int lattice(int x, int z) {
		int n = x + z * 57;
		n = n << 13 ^ n;
		return (n * (n * n * 15731 + 789221) + 1376312589 & 0x7fffffff) >> 19 & 0xff;
	}
}

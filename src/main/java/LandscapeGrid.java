/**
 * Terrain of one map region: per-plane heights, overlay and underlay ids, tile shapes,
 * rotations and flags, plus the code that decodes them and builds the ground meshes.
 */
class LandscapeGrid {
	/** Per-tile byte layer, not written by this class. */
	byte[][][] tileFlags;

	/** Tile corner heights, indexed [level][row][col]. */
	int[][][] heights;

	/** Overlay id per tile (0 = none). */
	private byte[][][] tileOverlays;

	/** Overlay rotation per tile (0..3). */
	private byte[][][] tileRotations;

	/** Underlay id per tile (0 = none). */
	private byte[][][] tileShapes;

	/** Overlay shape per tile. */
	private byte[][][] tileKinds;

	/** Underlay definitions. */
	private AssetCache overlayTypes;

	/** Number of planes. */
	int planeCount;

	/** When set, collision maps and light sources are left untouched. */
	boolean lowMemory;

	/** Overlay definitions. */
	private ClanSettings textureLoader;

	/** Grid dimensions (column count / row count). */
	int sizeX, sizeY;

	/** Per-tile render flags. */
	byte[][][] tileLightMap;

	/** First coordinate of the 13 tile shape points. */
	private int[] shadeOffsets;

	/** Second coordinate of the 13 tile shape points. */
	private int[] shadeWeights;

	// ---------------------------------------------------------------------
	// Static shared state
	// ---------------------------------------------------------------------

	static IntCache stateTable = new IntCache(51, 14);

	static SizedHolder patternTable = new SizedHolder(0, 5);

	/**
	 * One-element static array; clearStatics drops it on every call, whatever seed it is given.
	 */
	static int[] scratchBuffer = new int[1];

	/**
	 * Written only by queueLabel; nothing else in this class reads it.
	 */
	static double sentinelValue = -1.0;

	/**
	 * Releases the static tables.
	 */
	public static void clearStatics(int seed) {
		// The buffer is released before the seed test, so even a call with another seed leaves
		// scratchBuffer null.
		scratchBuffer = null;
		// stateTable and patternTable are released only when seed is exactly -7048; any other seed
		// returns here and keeps both tables.
		if (seed != -7048) {
			return;
		}
		stateTable = null;
		patternTable = null;
	}

	/**
	 * Allocates the tile layer arrays.
	 *
	 * @param planes number of vertical levels.
	 * @param sizeY  row count.
	 * @param sizeX  column count.
	 * @param lowMem skips collision and light setup when set.
	 * @param loader overlay definitions.
	 * @param types  underlay definitions.
	 */
	LandscapeGrid(int planes, int sizeY, int sizeX, boolean lowMem, ClanSettings loader, AssetCache types) {
		// Together with shadeOffsets this defines 13 points in tile units where a full tile spans
		// 0..512: point i is (shadeOffsets[i], shadeWeights[i]). Points 0..7 walk the tile border
		// in order, corners at even indices (0,0), (512,0), (512,512), (0,512) and edge midpoints
		// at odd ones. Points 8..12 are interior, with 12 the centre (256,256). Turning a shape a
		// quarter turn therefore shifts a border index by 2, which the blend code uses as 7 &
		// (index - 2 * rot).
		shadeWeights = new int[] { 0, 0, 0, 256, 512, 512, 512, 256, 256, 384, 128, 128, 256 };
		shadeOffsets = new int[] { 0, 256, 512, 512, 512, 256, 0, 0, 128, 256, 128, 384, 256 };
		// Only the tile layers are created here; tileFlags is never assigned by this class.
		this.planeCount = planes;
		this.overlayTypes = types;
		this.sizeX = sizeX;
		this.lowMemory = lowMem;
		this.textureLoader = loader;
		this.sizeY = sizeY;
		// The per-tile layers are indexed [plane][row][col] with rows running to sizeY and columns
		// to sizeX; every later loop relies on that order.
		tileOverlays = new byte[this.planeCount][this.sizeY][this.sizeX];
		tileRotations = new byte[this.planeCount][this.sizeY][this.sizeX];
		tileKinds = new byte[this.planeCount][this.sizeY][this.sizeX];
		// Heights arrays are (+1,+1) so the far corners of the last row / column exist.
		heights = new int[this.planeCount][this.sizeY + 1][this.sizeX + 1];
		// The id stored here is the underlay id that overlayTypes.loadEntry resolves at id - 1;
		// zero means the tile has no underlay.
		tileShapes = new byte[this.planeCount][this.sizeY][this.sizeX];
		// Sized like heights, one larger than the tile grid each way. Only bit 4 is set in this
		// class, for flat, fully covered tiles on upper planes.
		tileLightMap = new byte[this.planeCount][this.sizeY + 1][this.sizeX + 1];
	}

	// ---------------------------------------------------------------------
	// Call counters
	// ---------------------------------------------------------------------
	static int tileCount;
	/**
	 * Each counter is incremented once per call of one method in this class; none of them is read
	 * here.
	 */
	static int fadeCount;
	static int updateCount;
	static int resetCount;
	static int blockCount;
	static int shadeCount;
	static int applyCount;
	static int lightCount;
	static int tickCount;
	static int drawCount;
	static int blendCount;
	static int subTileCount;

	/**
	 * Decodes a single tile opcode stream: 0 ends the tile (derived height), 1 reads an explicit
	 * height, 2..49 read an overlay, 50..81 set tile settings, 82+ set the underlay.
	 * Tiles outside the grid are read and discarded.
	 */
	private final void decodeHeightTile(int plane, int x, PacketBuffer input, int offsetX, int y, int minY,
			int worldX, int worldY, int rotation, boolean skip, int offsetY) {
		// decodeHeightTile writes one height, to the corner selected by the offsets and rotation.
		// Overlay, settings and underlay opcodes may come before it, in any number.
		tileCount++;
		// The rotation picks which corner of the tile's heights cell gets the value. Rotation 1
		// adds one column, 2 adds one row and one column, 3 adds one row. Rotation 0 keeps the
		// offsets the caller passed in.
		if (rotation == 1) {
			offsetX = 1;
		} else if (rotation == 2) {
			offsetX = 1;
			offsetY = 1;
		} else if (rotation == 3) {
			offsetY = 1;
		}
		// minY is the lowest accepted row. Tiles that fail this test drop to the read-only loop at
		// the end, so the stream stays aligned.
		if (minY <= y && y < sizeY && x >= 0 && x < sizeX) {
			// Clearing the settings first means a tile with no settings opcode ends with 0 in
			// tileData. Border tiles, which pass skip, leave tileData untouched.
			if (!lowMemory && !skip) {
				NodeList2.tileData[plane][y][x] = 0;
			}
			// Opcodes 0 and 1 write the height and end the tile. Every other opcode stores one
			// attribute and loops, so a tile's record always ends with a height opcode.
			while (true) {
				int opcode = input.readOp((byte) -69);
				if (opcode == 0) {
					// In low-memory mode the derived height is always 0, and it is written to
					// plane 0 whatever plane is being decoded.
					if (lowMemory) {
						heights[0][offsetY + y][x + offsetX] = 0;
						return;
					}
					// On plane 0 the height is generated from the world position, moved by two
					// fixed constants, then negated and scaled by 32. The expression parses as (8
					// * -h) << 2, so a generated value of 10 stores -320. In these heights,
					// smaller values are higher.
					if (plane == 0) {
						heights[0][offsetY + y][offsetX + x] = 8
								* -CollisionMap.generateHeight(2883872, 556238 + worldX, worldY + 932731) << 2;
						return;
					}
					// With no explicit height, an upper plane sits a fixed 960 units above the
					// same corner of the plane below.
					heights[plane][y + offsetY][offsetX + x] = heights[plane - 1][offsetY + y][offsetX + x] - 960;
					return;
				}
				if (opcode == 1) {
					// The stored height is 32 times the byte that follows, and a byte of 1 counts
					// as 0. On plane 0 a byte of 5 stores -160. On plane 1, over a corner at -320,
					// it stores -480, because the value is subtracted from the plane below. In
					// low-memory mode the value is written positive to plane 0.
					int height = input.readOp((byte) -116);
					if (!lowMemory) {
						if (height == 1) {
							height = 0;
						}
						if (plane != 0) {
							heights[plane][offsetY + y][x + offsetX] = -(height * 8 << 2)
									+ heights[plane - 1][offsetY + y][x + offsetX];
							return;
						}
						heights[0][offsetY + y][x + offsetX] = 8 * -height << 2;
						return;
					}
					heights[0][offsetY + y][x + offsetX] = 8 * height << 2;
					return;
				}
				// Opcodes 2..49 carry an overlay id byte. The shape kind is (opcode - 2) / 4,
				// giving 0..11. The overlay rotation is the low two bits of (rotation + opcode -
				// 2). For example, opcode 11 with chunk rotation 1 gives kind 2 and rotation (1 +
				// 9) & 3 = 2.
				if (opcode <= 49) {
					// When only heights are wanted, the overlay byte is still read so that the
					// next opcode starts at the right place.
					if (skip) {
						input.readOp((byte) -86);
						continue;
					}
					tileOverlays[plane][y][x] = input.readByte(false);
					tileKinds[plane][y][x] = (byte) ((opcode - 2) / 4);
					tileRotations[plane][y][x] = (byte) ViewportUpdater.bitAnd(3, rotation + opcode - 2);
					continue;
				}
				// Opcodes 50..81 store settings 1..32 in NodeList2.tileData. applyLighting later
				// tests bits 1 and 2 of that value.
				if (opcode <= 81) {
					if (!lowMemory && !skip) {
						NodeList2.tileData[plane][y][x] = (byte) (opcode - 49);
					}
					continue;
				}
				// Opcodes from 82 up map to underlay ids 1 and up. Like the settings opcodes, they
				// carry no extra byte.
				if (!skip) {
					tileShapes[plane][y][x] = (byte) (opcode - 81);
				}
			}
		}
		// Tile outside the grid: consume its opcodes only.
		while (true) {
			// This mirrors the payload sizes of the loop above: opcode 1 and opcodes 2..49 each
			// consume one extra value, and opcodes 50 and up consume none.
			int opcode = input.readOp((byte) -123);
			if (opcode == 0) {
				return;
			}
			if (opcode == 1) {
				input.readOp((byte) -63);
				return;
			}
			if (opcode <= 49) {
				input.readOp((byte) -75);
			}
		}
	}

	/**
	 * Clears the collision maps of a 64x64 area and decodes its tiles for every plane.
	 */
	final void decodeTileLayer(PacketBuffer input, int baseX, int worldOffsetX, int check, int baseY,
			CollisionMap[] lightmaps, int worldOffsetY) {
		if (check > -38) {
			return;
		}
		drawCount++;
		if (!lowMemory) {
			// Always four collision maps are cleared, whatever planeCount is, so lightmaps must
			// hold at least four entries. Only positions inside the grid are touched.
			for (int level = 0; level < 4; ++level) {
				CollisionMap lightmap = lightmaps[level];
				for (int row = 0; row < 64; ++row) {
					for (int col = 0; col < 64; ++col) {
						// tx is a row index and ty a column index, as the bounds tests show;
						// clearTile receives the column first.
						int tx = baseY + row;
						int ty = col + baseX;
						if (tx >= 0 && tx < sizeY && ty >= 0 && ty < sizeX) {
							lightmap.clearTile(ty, tx, 45);
						}
					}
				}
			}
		}
		// These are the world coordinates of the block origin. They feed the generated plane-0
		// heights, so equal world positions get equal terrain across blocks.
		int worldY = worldOffsetY + baseY;
		int worldX = worldOffsetX + baseX;
		// The stream is ordered plane by plane, then by row, then by column, with 4096 tile
		// records per plane. Every record is decoded, including those that fall outside the grid.
		for (int level = 0; level < planeCount; ++level) {
			for (int row = 0; row < 64; ++row) {
				for (int col = 0; col < 64; ++col) {
					// With offsets 0 and rotation 0, each height lands on the tile's own corner,
					// and overlay rotations are taken from the stream unchanged.
					decodeHeightTile(level, col + baseX, input, 0, baseY + row, 0, worldX + col, worldY + row, 0,
							false, 0);
				}
			}
		}
	}

	/**
	 * Collects the blend colours of the overlays around a tile into the eight neighbour slots and
	 * marks which tile edges need an extra blend face.
	 */
	private final void applyEdgeBlends(int col, boolean[] edgeOut, byte[][] rotations, int kind, byte[][] spriteIds,
			SpriteDefinition sprite, int rows, HslColor underlay, Canvas3 renderer, int row, int cols, int rotation,
			byte check, byte[][] kinds) {
		++lightCount;
		// masks is the edge table for this tile's own shape. It is the blending table when the
		// tile's overlay blends. A side this table marks is already covered by the tile itself, so
		// no neighbour edge is recorded for it.
		boolean[] masks = sprite != null && sprite.blends ? SoundTables.flags[kind] : PlainEdges.edges[kind];
		if (col > 0) {
			if (row > 0) {
				// Diagonal neighbours can only fill corner slots: this one fills slot 0,
				// row+1/col-1 fills slot 2, row+1/col+1 fills slot 4 and row-1/col+1 fills slot 6.
				// They write without a priority test, but they run first, against the slots
				// shadeTileMesh has just reset to priority -1.
				int id = spriteIds[row - 1][col - 1] & 255;
				if (id > 0) {
					// With the 26 that shadeTileMesh passes, check ^ 0x1e equals 4, the same
					// argument every other getSprite call here uses.
					SpriteDefinition neighbour = textureLoader.getSprite(check ^ 0x1e, id - 1);
					if (neighbour.texture != -1 && neighbour.blends) {
						byte neighbourKind = kinds[row - 1][col - 1];
						// This is the neighbour's border point that touches this tile, turned by
						// the neighbour's rotation. For rotation 1 it is (2 + 4) & 7 = 6.
						// maskTable then says whether the neighbour's shape covers that point.
						int corner = 7 & rotations[row - 1][col - 1] * 2 + 4;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						if (ResourceCache.maskTable[neighbourKind][corner]) {
							TileBlendData.neighbourTexture[0] = neighbour.texture;
							NeighbourColours.colour[0] = value;
							NeighbourShades.shade[0] = renderer.usesAltColour() ? neighbour.altColour : neighbour.colour;
							NeighbourScales.scale[0] = neighbour.size;
							NeighbourPriorities.priority[0] = neighbour.priority;
							// Each source has its own flag bit: 256, 512, 64 and 128 for the
							// diagonals, 32, 16, 8 and 4 for the side neighbours, and 2 for the
							// tile itself. Later, shadeTileMesh can tell whether two slots were
							// filled from the same source by checking for a shared bit.
							NeighbourFlags.flags[0] = 256;
						}
					}
				}
			}
			if (rows - 1 > row) {
				int id = 255 & spriteIds[row + 1][col - 1];
				if (id > 0) {
					SpriteDefinition neighbour = textureLoader.getSprite(4, id - 1);
					if (neighbour.texture != -1 && neighbour.blends) {
						byte neighbourKind = kinds[row + 1][col - 1];
						int corner = 2 * rotations[row + 1][col - 1] + 6 & 7;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						if (ResourceCache.maskTable[neighbourKind][corner]) {
							TileBlendData.neighbourTexture[2] = neighbour.texture;
							NeighbourColours.colour[2] = value;
							NeighbourShades.shade[2] = renderer.usesAltColour() ? neighbour.altColour : neighbour.colour;
							NeighbourScales.scale[2] = neighbour.size;
							NeighbourPriorities.priority[2] = neighbour.priority;
							NeighbourFlags.flags[2] = 512;
						}
					}
				}
			}
		}
		if (col < cols - 1) {
			if (row > 0) {
				int id = spriteIds[row - 1][col + 1] & 255;
				if (id > 0) {
					SpriteDefinition neighbour = textureLoader.getSprite(4, id - 1);
					if (neighbour.texture != -1 && neighbour.blends) {
						byte neighbourKind = kinds[row - 1][col + 1];
						int corner = 2 * rotations[row - 1][col + 1] + 2 & 7;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						if (ResourceCache.maskTable[neighbourKind][corner]) {
							TileBlendData.neighbourTexture[6] = neighbour.texture;
							NeighbourColours.colour[6] = value;
							NeighbourShades.shade[6] = !renderer.usesAltColour() ? neighbour.colour : neighbour.altColour;
							NeighbourScales.scale[6] = neighbour.size;
							NeighbourPriorities.priority[6] = neighbour.priority;
							NeighbourFlags.flags[6] = 64;
						}
					}
				}
			}
			if (rows - 1 > row) {
				int id = 255 & spriteIds[row + 1][col + 1];
				if (id > 0) {
					SpriteDefinition neighbour = textureLoader.getSprite(4, id - 1);
					if (neighbour.texture != -1 && neighbour.blends) {
						byte neighbourKind = kinds[row + 1][col + 1];
						int corner = 7 & rotations[row + 1][col + 1] * 2;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						if (ResourceCache.maskTable[neighbourKind][corner]) {
							TileBlendData.neighbourTexture[4] = neighbour.texture;
							NeighbourColours.colour[4] = value;
							NeighbourShades.shade[4] = renderer.usesAltColour() ? neighbour.altColour : neighbour.colour;
							NeighbourScales.scale[4] = neighbour.size;
							NeighbourPriorities.priority[4] = neighbour.priority;
							NeighbourFlags.flags[4] = 128;
						}
					}
				}
			}
		}
		// same row, previous column
		if (col > 0) {
			int id = 255 & spriteIds[row][col - 1];
			if (id > 0) {
				SpriteDefinition neighbour = textureLoader.getSprite(4, id - 1);
				if (neighbour.texture != -1) {
					byte neighbourKind = kinds[row][col - 1];
					byte neighbourRot = rotations[row][col - 1];
					if (!neighbour.blends) {
						// A neighbour that does not blend adds no colour. It only records whether
						// its facing side is solid, and only on sides this tile's own shape leaves
						// open.
						if (!masks[rotation & 3]) {
							edgeOut[0] = PlainEdges.edges[neighbourKind][ViewportUpdater.bitAnd(3, neighbourRot + 2)];
						}
					} else {
						// A side neighbour feeds the three slots along the shared side. For col-1
						// at rotation 0, slots 2, 1 and 0 are paired with the neighbour's points
						// 4, 5 and 6. The & 7 keeps both indices on the 0..7 border.
						int slot = 2;
						int corner = 4 + neighbourRot * 2;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						for (int n = 0; n < 3; ++n) {
							slot = 7 & slot;
							corner = 7 & corner;
							// A slot is taken only by an equal or higher priority. On equal
							// priority the source bits are merged; on higher priority they are
							// replaced.
							if (ResourceCache.maskTable[neighbourKind][corner]
									&& NeighbourPriorities.priority[slot] <= neighbour.priority) {
								TileBlendData.neighbourTexture[slot] = neighbour.texture;
								NeighbourColours.colour[slot] = value;
								NeighbourShades.shade[slot] = renderer.usesAltColour() ? neighbour.altColour : neighbour.colour;
								NeighbourScales.scale[slot] = neighbour.size;
								if (NeighbourPriorities.priority[slot] == neighbour.priority) {
									NeighbourFlags.flags[slot] = TileSlot2.combineFlags(NeighbourFlags.flags[slot], 32);
								} else {
									NeighbourFlags.flags[slot] = 32;
								}
								NeighbourPriorities.priority[slot] = neighbour.priority;
							}
							--slot;
							++corner;
						}
						if (!masks[rotation & 3]) {
							edgeOut[0] = SoundTables.flags[neighbourKind][ViewportUpdater.bitAnd(neighbourRot + 2, 3)];
						}
					}
				}
			}
		}
		// same row, next column
		if (cols - 1 > col) {
			int id = spriteIds[row][col + 1] & 255;
			if (id > 0) {
				SpriteDefinition neighbour = textureLoader.getSprite(4, id - 1);
				if (neighbour.texture != -1) {
					byte neighbourKind = kinds[row][col + 1];
					byte neighbourRot = rotations[row][col + 1];
					if (neighbour.blends) {
						// For col+1, slots 4, 5 and 6 are paired with the neighbour's points 2, 1
						// and 0 at rotation 0.
						int slot = 4;
						int corner = neighbourRot * 2 + 2;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						for (int n = 0; n < 3; ++n) {
							slot = 7 & slot;
							corner = 7 & corner;
							if (ResourceCache.maskTable[neighbourKind][corner]
									&& neighbour.priority >= NeighbourPriorities.priority[slot]) {
								TileBlendData.neighbourTexture[slot] = neighbour.texture;
								NeighbourColours.colour[slot] = value;
								NeighbourShades.shade[slot] = !renderer.usesAltColour() ? neighbour.colour : neighbour.altColour;
								NeighbourScales.scale[slot] = neighbour.size;
								if (neighbour.priority != NeighbourPriorities.priority[slot]) {
									NeighbourFlags.flags[slot] = 16;
								} else {
									NeighbourFlags.flags[slot] = TileSlot2.combineFlags(NeighbourFlags.flags[slot], 16);
								}
								NeighbourPriorities.priority[slot] = neighbour.priority;
							}
							++slot;
							--corner;
						}
						// edgeOut[2] stands for the col+1 side. Its own-shape test is
						// masks[(rotation + 2) & 3], so shape sides are counted in the tile's
						// rotated frame.
						if (!masks[2 + rotation & 3]) {
							edgeOut[2] = SoundTables.flags[neighbourKind][ViewportUpdater.bitAnd(3, neighbourRot)];
						}
					} else if (!masks[3 & rotation + 2]) {
						edgeOut[2] = PlainEdges.edges[neighbourKind][ViewportUpdater.bitAnd(neighbourRot, 3)];
					}
				}
			}
		}
		// previous row, same column
		if (row > 0) {
			int id = spriteIds[row - 1][col] & 255;
			if (id > 0) {
				SpriteDefinition neighbour = textureLoader.getSprite(4, id - 1);
				if (neighbour.texture != -1) {
					byte neighbourKind = kinds[row - 1][col];
					byte neighbourRot = rotations[row - 1][col];
					if (neighbour.blends) {
						// For row-1, the slots run 6, 7 and then 0 after wrapping, paired with the
						// neighbour's points 4, 3 and 2.
						int slot = 6;
						int corner = 2 * neighbourRot + 4;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						for (int n = 0; n < 3; ++n) {
							corner = 7 & corner;
							slot = 7 & slot;
							if (ResourceCache.maskTable[neighbourKind][corner]
									&& NeighbourPriorities.priority[slot] <= neighbour.priority) {
								TileBlendData.neighbourTexture[slot] = neighbour.texture;
								NeighbourColours.colour[slot] = value;
								NeighbourShades.shade[slot] = !renderer.usesAltColour() ? neighbour.colour : neighbour.altColour;
								NeighbourScales.scale[slot] = neighbour.size;
								if (NeighbourPriorities.priority[slot] != neighbour.priority) {
									NeighbourFlags.flags[slot] = 8;
								} else {
									NeighbourFlags.flags[slot] = TileSlot2.combineFlags(NeighbourFlags.flags[slot], 8);
								}
								NeighbourPriorities.priority[slot] = neighbour.priority;
							}
							++slot;
							--corner;
						}
						if (!masks[3 & 3 + rotation]) {
							edgeOut[3] = SoundTables.flags[neighbourKind][ViewportUpdater.bitAnd(neighbourRot + 1, 3)];
						}
					} else if (!masks[rotation + 3 & 3]) {
						edgeOut[3] = PlainEdges.edges[neighbourKind][ViewportUpdater.bitAnd(neighbourRot + 1, 3)];
					}
				}
			}
		}
		// next row, same column
		if (rows - 1 > row) {
			int id = 255 & spriteIds[row + 1][col];
			if (id > 0) {
				SpriteDefinition neighbour = textureLoader.getSprite(check ^ 0x1e, id - 1);
				if (neighbour.texture != -1) {
					byte neighbourKind = kinds[row + 1][col];
					byte neighbourRot = rotations[row + 1][col];
					if (!neighbour.blends) {
						if (!masks[3 & 1 + rotation]) {
							edgeOut[1] = PlainEdges.edges[neighbourKind][ViewportUpdater.bitAnd(3, neighbourRot + 3)];
						}
					} else {
						// For row+1, slots 4, 3 and 2 are paired with the neighbour's points 6, 7
						// and 0.
						int slot = 4;
						int corner = neighbourRot * 2 + 6;
						int value = ValueResolver.resolveValue(false, renderer, neighbour);
						for (int n = 0; n < 3; ++n) {
							slot &= 7;
							corner = 7 & corner;
							if (ResourceCache.maskTable[neighbourKind][corner]
									&& NeighbourPriorities.priority[slot] <= neighbour.priority) {
								TileBlendData.neighbourTexture[slot] = neighbour.texture;
								NeighbourColours.colour[slot] = value;
								NeighbourShades.shade[slot] = renderer.usesAltColour() ? neighbour.altColour : neighbour.colour;
								NeighbourScales.scale[slot] = neighbour.size;
								if (NeighbourPriorities.priority[slot] == neighbour.priority) {
									NeighbourFlags.flags[slot] = TileSlot2.combineFlags(NeighbourFlags.flags[slot], 4);
								} else {
									NeighbourFlags.flags[slot] = 4;
								}
								NeighbourPriorities.priority[slot] = neighbour.priority;
							}
							++corner;
							--slot;
						}
						if (!masks[rotation + 1 & 3]) {
							edgeOut[1] = SoundTables.flags[neighbourKind][ViewportUpdater.bitAnd(3, neighbourRot + 3)];
						}
					}
				}
			}
		}
		if (check != 26) {
			applyEdgeBlends(-43, null, null, -63, null, null, 23, null, null, 109, 52, -109, (byte) -38, null);
		}
		// The tile's own overlay is applied last, so it can take any slot it covers from a
		// neighbour of no higher priority. For own point n1 and rotation 1, the slot is (n1 - 2) &
		// 7, so point 0 lands in slot 6.
		if (sprite != null) {
			int value = ValueResolver.resolveValue(false, renderer, sprite);
			if (sprite.blends) {
				for (int n1 = 0; n1 < 8; ++n1) {
					int slot = 7 & n1 - rotation * 2;
					if (ResourceCache.maskTable[kind][n1] && NeighbourPriorities.priority[slot] <= sprite.priority) {
						TileBlendData.neighbourTexture[slot] = sprite.texture;
						NeighbourColours.colour[slot] = value;
						NeighbourShades.shade[slot] = renderer.usesAltColour() ? sprite.altColour : sprite.colour;
						NeighbourScales.scale[slot] = sprite.size;
						if (sprite.priority != NeighbourPriorities.priority[slot]) {
							NeighbourFlags.flags[slot] = 2;
						} else {
							NeighbourFlags.flags[slot] = TileSlot2.combineFlags(NeighbourFlags.flags[slot], 2);
						}
						NeighbourPriorities.priority[slot] = sprite.priority;
					}
				}
			}
		}
	}

	/**
	 * Builds the unblended ground tiles of one plane.
	 */
	private final void renderTileOverlays(Canvas3 renderer, int plane, byte check, TileGrid2 primaryShade,
			TileGrid2 alphaShade, int[][] paletteColors, TileGrid2 shadeOverride) {
		// Despite the names, x walks rows up to sizeY and y walks columns up to sizeX.
		for (int x = 0; x < sizeY; ++x) {
			for (int y = 0; y < sizeX; ++y) {
				// When a plane filter is active, tiles that ConfigRecord.isVisibleAt rejects
				// produce no faces and no scene tiles.
				if (PlaneFilter.visiblePlane == -1
						|| ConfigRecord.isVisibleAt(plane, x, y, PlaneFilter.visiblePlane, -16623)) {
					byte kind = this.tileKinds[plane][x][y];
					byte rot = tileRotations[plane][x][y];
					// Masking with 255 turns the signed byte into 0..255. Zero means absent, so
					// definitions are fetched at id - 1.
					int overlayId = tileOverlays[plane][x][y] & 255;
					int underlayId = tileShapes[plane][x][y] & 255;
					SpriteDefinition sprite = overlayId == 0 ? null : textureLoader.getSprite(4, overlayId - 1);
					HslColor hsl = underlayId != 0 ? overlayTypes.loadEntry(underlayId - 1, 1) : null;
					int underlayCount = 0;
					int overlayCount = 0;
					// A full tile, kind 0, draws only one layer: the overlay if present, otherwise
					// the underlay. Both use the same face count. Other kinds draw overlay faces
					// and underlay faces side by side.
					if (kind == 0) {
						if (sprite == null) {
							if (hsl != null) {
								underlayCount = MenuManager.tileFlags[kind];
							}
						} else {
							overlayCount = MenuManager.tileFlags[kind];
						}
					} else {
						overlayCount = sprite == null ? 0 : MenuManager.tileFlags[kind];
						underlayCount = hsl != null ? NeighbourFlags.underlayVertexCount[kind] : 0;
					}
					int vertexCount = overlayCount + underlayCount;
					int vertIndex = 0;
					// A tile with no faces is skipped completely, including CacheFile.ensureTiles.
					if (vertexCount != 0) {
						int[] faceTextures = new int[vertexCount];
						int[] faceSecondary = new int[vertexCount];
						int[] faceColours = new int[vertexCount];
						int[] faceScales = new int[vertexCount];
						boolean bl = false;
						// An overlay with no texture, no secondary texture and no alternate colour
						// gives faces with texture -1 and colour 0.
						if (sprite == null || sprite.texture == -1 && sprite.secondaryTexture == -1
								&& sprite.altColour == -1) {
							for (int n = 0; n < overlayCount; ++n) {
								faceTextures[vertIndex] = -1;
								++vertIndex;
							}
						} else {
							int n13 = renderer.usesAltColour() ? sprite.altColour : sprite.colour;
							// With flat colours enabled, overlay and underlay face colours are
							// forced to -1.
							if (RenderOptions.flatColours) {
								n13 = -1;
							}
							for (int n14 = 0; n14 < overlayCount; ++n14) {
								faceColours[vertIndex] = n13;
								faceScales[vertIndex] = sprite.size;
								if (sprite.texture != -1) {
									faceTextures[vertIndex] = sprite.texture;
								} else {
									faceTextures[vertIndex] = -1;
								}
								if (sprite.secondaryTexture != -1) {
									faceSecondary[vertIndex] = sprite.secondaryTexture;
									bl = true;
								} else {
									faceSecondary[vertIndex] = -1;
								}
								++vertIndex;
							}
							// A tile light is registered only on plane 0 and only outside
							// low-memory mode, with the radius scaled by 8.
							if (!lowMemory && plane == 0) {
								AudioEnvelope.setTileData(x, y, sprite.lightColour, sprite.lightRadius * 8, sprite.lightIntensity);
							}
						}
						// When no face has a secondary texture, addTile receives null instead of
						// an array full of -1.
						if (!bl) {
							faceSecondary = null;
						}
						if (hsl != null) {
							int color = hsl.overlay;
							if (RenderOptions.flatColours) {
								color = -1;
							}
							for (int n = 0; n < underlayCount; ++n) {
								faceColours[vertIndex] = color;
								faceScales[vertIndex] = hsl.scale;
								// Underlay faces take the window-averaged value that
								// resetLightmaps computed for this tile.
								faceTextures[vertIndex] = paletteColors[x][y];
								if (faceSecondary != null) {
									faceSecondary[vertIndex] = -1;
								}
								++vertIndex;
							}
						} else {
							for (int n = 0; n < underlayCount; ++n) {
								faceTextures[vertIndex] = -1;
								++vertIndex;
							}
						}
						// Each shape point is turned by the tile rotation about the tile centre.
						// For example, point 1 (256,0) under rot 1 gives x 0 and y 512 - 256 =
						// 256.
						int length = shadeOffsets.length;
						int[] shadeX = new int[length];
						int[] shadeY = new int[length];
						int[] shadeZ = primaryShade == null ? null : new int[length];
						int[] shadeW = primaryShade == null && alphaShade == null ? null : new int[length];
						for (int n11 = 0; n11 < length; ++n11) {
							int n12 = shadeOffsets[n11];
							int n13 = shadeWeights[n11];
							if (rot == 0) {
								shadeX[n11] = n12;
								shadeY[n11] = n13;
							} else if (rot == 1) {
								shadeX[n11] = n13;
								shadeY[n11] = -n12 + 512;
							} else if (rot == 2) {
								shadeX[n11] = -n12 + 512;
								shadeY[n11] = -n13 + 512;
							} else if (rot == 3) {
								shadeX[n11] = -n13 + 512;
								shadeY[n11] = n12;
							}
							// shadeZ holds, for points inside the shape, the primary ground height
							// minus the override height. shadeW holds, for points outside it, the
							// override minus the primary. With no primary ground, shadeW holds the
							// alpha ground minus the override.
							if (shadeZ != null && ResourceCache.maskTable[kind][n11]) {
								int n15 = n12 + (x << 9);
								int n16 = n12 + (y << 9);
								shadeZ[n11] = primaryShade.sampleAt(n15, n16) - shadeOverride.sampleAt(n15, n16);
							}
							if (shadeW != null) {
								if (primaryShade != null && !ResourceCache.maskTable[kind][n11]) {
									int n15 = n12 + (x << 9);
									int n16 = (y << 9) + n12;
									shadeW[n11] = shadeOverride.sampleAt(n15, n16) + -primaryShade.sampleAt(n15, n16);
								} else if (alphaShade != null && !SpriteLayer.tileFlags[kind][n11]) {
									int n15 = (x << 9) + n12;
									int n16 = n12 + (y << 9);
									shadeW[n11] = alphaShade.sampleAt(n15, n16) - shadeOverride.sampleAt(n15, n16);
								}
							}
						}
						// The four corner heights come from the override grid, not from the
						// heights array.
						int h0 = shadeOverride.tileHeight(x, y);
						int h1 = shadeOverride.tileHeight(1 + x, y);
						int h2 = shadeOverride.tileHeight(1 + x, y + 1);
						int h3 = shadeOverride.tileHeight(x, 1 + y);
						// On upper planes, a tile with all four corners level that hides the plane
						// below is flagged with bit 4. To hide it, the tile needs an underlay or a
						// full shape, and an occluding overlay or none.
						if (plane > 0) {
							boolean flat = true;
							if (underlayId == 0 && kind != 0) {
								flat = false;
							}
							if (overlayId > 0 && sprite != null && !sprite.occludes) {
								flat = false;
							}
							if (flat && h1 == h0 && h0 == h2 && h3 == h0) {
								tileLightMap[plane][x][y] = (byte) TileSlot2.combineFlags(tileLightMap[plane][x][y], 4);
							}
						}
						int leftShade = 0;
						int rightShade = 0;
						int topShade = 0;
						// In low-memory mode the three shade values come from external lookups;
						// otherwise they stay 0.
						if (lowMemory) {
							leftShade = ByteSprite.getPixel(x, y);
							rightShade = SoundTables.lookupPixel(x, y);
							topShade = ModelLoader2.getFlags(x, y);
						}
						shadeOverride.addTile(x, y, shadeX, shadeZ, shadeY, shadeW, AbstractPacketCodec.symbolTable[kind],
								PlainFaceB.table[kind], PlainFaceC.table[kind], faceTextures, faceSecondary,
								faceColours, faceScales, leftShade, rightShade, topShade, false);
						CacheFile.ensureTiles(plane, x, y);
					}
				}
			}
		}
		if (check <= 7) {
			smearHeights(93, 90, 73, 111, -26, false);
		}
		applyCount++;
	}

	/**
	 * Decodes one 8x8 chunk of a source plane into the grid, rotated, and skips all other tiles
	 * of the stream.
	 */
	final void renderSubTile(int baseY, int chunkY, PacketBuffer input, int chunkX, int targetPlane, int rotation,
			int check, CollisionMap[] lightmaps, int sourcePlane, int baseX) {
		subTileCount++;
		// rowStart and colStart locate the source chunk inside the 64x64 stream. For example,
		// chunkY 13 gives (13 & 7) * 8 = 40, so rows 40..48 are read.
		int rowStart = (7 & chunkY) * 8;
		int colStart = 8 * (7 & chunkX);
		if (!lowMemory) {
			CollisionMap lightmap = lightmaps[targetPlane];
			// Unlike decodeTileLayer, this clears only destination tiles strictly inside the grid,
			// so row 0, column 0 and the last row and column are never cleared.
			for (int x = 0; x < 8; ++x) {
				for (int y = 0; y < 8; ++y) {
					int targetRow = baseY + CollisionMap.rotateRow(7 & x, 7 & y, false, rotation);
					int targetCol = ChunkRotation.rotateColumn(rotation, x & 7, y & 7, false) + baseX;
					if (targetRow > 0 && targetRow < sizeY - 1 && targetCol > 0 && targetCol < sizeX - 1) {
						lightmap.clearTile(targetCol, targetRow, 81);
					}
				}
			}
		}
		// Both values are the world origin of the 64-tile region holding the chunk. chunkY 13
		// gives (13 << 3) & ~63 = 64, and chunkX 13 gives (13 & ~7) << 3 = 64.
		int worldRow = ~0x3f & chunkY << 3;
		int worldCol = (~7 & chunkX) << 3;
		int offsetY = 0;
		if (check != -21124) {
			shadeWeights = null;
		}
		int offsetX = 0;
		// These offsets are passed only for interior tiles, so their heights land on the rotated
		// corner.
		if (rotation == 1) {
			offsetX = 1;
		} else if (rotation == 2) {
			offsetX = 1;
			offsetY = 1;
		} else if (rotation == 3) {
			offsetY = 1;
		}
		// The whole stream for every plane is walked so the reader stays aligned. The source range
		// spans 9 rows and 9 columns, and the ninth row and column are the chunk's far border.
		for (int level = 0; level < planeCount; ++level) {
			for (int row = 0; row < 64; ++row) {
				for (int col = 0; col < 64; ++col) {
					if (level != sourcePlane || row < rowStart || row > 8 + rowStart || col < colStart
							|| col > 8 + colStart) {
						// Row and column -1 fail the grid test, so these records are read and
						// thrown away.
						decodeHeightTile(0, -1, input, 0, -1, check ^ 0xffffad7c, 0, 0, 0, false, 0);
						continue;
					}
					int targetRow;
					int targetCol;
					// Interior tiles are turned into place, and the chunk rotation is added to
					// their overlay rotation.
					if (row != rowStart + 8 && colStart + 8 != col) {
						targetRow = baseY + CollisionMap.rotateRow(7 & row, col & 7, false, rotation);
						targetCol = ChunkRotation.rotateColumn(rotation, row & 7, col & 7, false) + baseX;
						decodeHeightTile(targetPlane, targetCol, input, offsetX, targetRow, 0, worldCol + col,
								row + worldRow, rotation, false, offsetY);
					} else {
						// Border row / column of the chunk: only its heights are kept.
						if (rotation == 0) {
							// For rotation 1, the border row (row = rowStart + 8) at col =
							// colStart + 3 goes to row baseY + 3 and column baseX.
							targetCol = col - colStart + baseX;
							targetRow = row - rowStart + baseY;
						} else if (rotation == 1) {
							targetRow = baseY - (colStart - col);
							targetCol = rowStart - row + (baseX + 8);
						} else if (rotation == 2) {
							targetRow = baseY + (8 + (-row + rowStart));
							targetCol = -col + colStart + baseX + 8;
						} else {
							targetRow = baseY + 8 + colStart - col;
							targetCol = row + (-rowStart + baseX);
						}
						decodeHeightTile(targetPlane, targetCol, input, 0, targetRow, 0, col + worldCol,
								worldRow + row, 0, true, 0);
					}
					// Stream row or column 63 has no following tile to supply the far corner
					// heights. So the height just written is copied to row 64 or column 64, and at
					// (63,63) to all three of (64,64), (64,63) and (63,64), each turned like the
					// tile itself.
					if (row == 63 || col == 63) {
						int overlap = 1;
						if (row == 63 && col == 63) {
							overlap = 3;
						}
						for (int n7 = 0; n7 < overlap; ++n7) {
							int n8 = row;
							int n9 = col;
							if (n7 == 0) {
								n8 = row != 63 ? row : 64;
								n9 = col != 63 ? col : 64;
							} else if (n7 == 1) {
								n8 = 64;
							} else if (n7 == 2) {
								n9 = 64;
							}
							int destCol;
							int destRow;
							if (rotation == 0) {
								destCol = baseX - colStart + n9;
								destRow = baseY + (-rowStart + n8);
							} else if (rotation == 1) {
								destCol = -n8 + rowStart + 8 + baseX;
								destRow = baseY + n9 - colStart;
							} else if (rotation != 2) {
								destRow = 8 + baseY - n9 + colStart;
								destCol = baseX + (-rowStart + n8);
							} else {
								destRow = baseY + 8 + rowStart - n8;
								destCol = 8 + baseX + colStart - n9;
							}
							// The destination test uses the tile size, not sizeX + 1, so the extra
							// heights column and row are never written here.
							if (destRow >= 0 && destRow < sizeY && destCol >= 0 && sizeX > destCol) {
								heights[targetPlane][destRow][destCol] = heights[targetPlane][offsetY + targetRow][offsetX + targetCol];
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resets the heights of a rectangular area on every plane.
	 */
	final void propagateHeights(int startX, int check, int startY, int spanX, int spanY) {
		updateCount++;
		// Every plane is reset in turn, lowest first, because an upper plane's default height is
		// read from the plane below it.
		for (int level = 0; level < planeCount; level++) {
			smearHeights(level, startX, startY, spanX, spanY, false);
		}
		if (check != 8297) {
			renderSubTile(55, 120, null, -26, -15, 83, -42, null, -64, -111);
		}
	}

	/**
	 * Adds a delta grid to the heights of one plane.
	 */
	final void accumulateHeights(int plane, int[][] deltas, int sign) {
		resetCount++;
		if (sign < 0) {
			planeCount = -86;
		}
		int[][] heightRows = heights[plane];
		// The loop covers the whole corner grid of (sizeY + 1) by (sizeX + 1), indexed [row][col],
		// so deltas must be at least that large.
		for (int x = 0; x < sizeY + 1; ++x) {
			for (int y = 0; y < sizeX + 1; ++y) {
				heightRows[x][y] += deltas[x][y];
			}
		}
	}

	/**
	 * Builds the blended ground tiles of one plane.
	 */
	private final void shadeTileMesh(int shadeIndex, TileGrid2 primaryShade, int[][] paletteColors, int levelGate,
			Canvas3 renderer, TileGrid2 shadeOverride, TileGrid2 alphaShade) {
		++blendCount;
		byte[][] kindPlane = tileKinds[shadeIndex];
		byte[][] rotPlane = tileRotations[shadeIndex];
		byte[][] shapePlane = tileShapes[shadeIndex];
		byte[][] overlayPlane = tileOverlays[shadeIndex];
		if (levelGate != 3) {
			smearHeights(-37, -102, 69, 61, -84, false);
		}
		for (int row = 0; row < sizeY; ++row) {
			// nRow and nCol point to the next row and column but stay put on the last one, so all
			// neighbour reads stay in range. With sizeY 104, row 103 keeps nRow 103.
			int nRow = sizeY - 1 <= row ? row : row + 1;
			for (int col = 0; col < sizeX; ++col) {
				int nCol = sizeX - 1 <= col ? col : col + 1;
				if (PlaneFilter.visiblePlane == -1
						|| ConfigRecord.isVisibleAt(shadeIndex, row, col, PlaneFilter.visiblePlane, -16623)) {
					boolean castsShadow = false;
					boolean alphaCapable = false;
					boolean[] neighborMask = new boolean[4];
					byte kind = kindPlane[row][col];
					byte rot = rotPlane[row][col];
					int spriteId = overlayPlane[row][col] & 255;
					int underlayId = shapePlane[row][col] & 255;
					int underlayNextCol = shapePlane[row][nCol] & 255;
					int underlayCorner = shapePlane[nRow][nCol] & 255;
					int underlayNextRow = 255 & shapePlane[nRow][col];
					// Tiles with neither layer are skipped, and CacheFile.ensureTiles is not
					// called for them.
					if (spriteId != 0 || underlayId != 0) {
						SpriteDefinition sprite = spriteId == 0 ? null : textureLoader.getSprite(levelGate + 1, spriteId - 1);
						// A full tile without an overlay is drawn as kind 12, whose tables hold
						// only underlay faces. Kinds 13 and 14 come later from cutting kind 0 and
						// kind 12.
						if (kind == 0 && sprite == null) {
							kind = 12;
						}
						HslColor overlayEntry = underlayId == 0 ? null : overlayTypes.loadEntry(underlayId - 1, 1);
						// alphaSprite keeps the overlay definition even when the overlay is
						// dropped for having no texture. The occlusion test near the end reads it.
						SpriteDefinition alphaSprite = sprite;
						if (sprite != null) {
							// An overlay with neither texture is not drawn here. alphaCapable is
							// set only for a textured, blending overlay that covers part of a tile
							// with an underlay.
							if (sprite.texture != -1 || sprite.secondaryTexture != -1) {
								if (overlayEntry != null && kind != 0) {
									alphaCapable = sprite.blends;
								}
							} else {
								alphaSprite = sprite;
								sprite = null;
							}
						}
						// Each aligned value scores one corner of the tile: +1 for each of the
						// three tiles around it with the same underlay, -1 for each without, so
						// the range is -3..3. aligned0 scores the next-row/next-column corner,
						// aligned1 next row/previous column, aligned2 previous row/previous
						// column, and aligned3 previous row/next column.
						if ((kind == 0 || kind == 12) && row > 0 && col > 0 && sizeY > row && sizeX > col) {
							// Pick the diagonal that best follows the surrounding underlays.
							int aligned0 = 0 + (underlayId != shapePlane[nRow][nCol] ? -1 : 1);
							int aligned1 = 0 + (shapePlane[nRow][col - 1] == underlayId ? 1 : -1);
							int aligned2 = 0 + (underlayId == shapePlane[row - 1][col - 1] ? 1 : -1);
							int aligned3 = 0 + (shapePlane[row - 1][nCol] != underlayId ? -1 : 1);
							if (underlayId == shapePlane[row][col - 1]) {
								aligned1++;
								aligned2++;
							} else {
								aligned1--;
								aligned2--;
							}
							if (shapePlane[nRow][col] == underlayId) {
								aligned0++;
								aligned1++;
							} else {
								aligned1--;
								aligned0--;
							}
							if (shapePlane[row][nCol] == underlayId) {
								aligned3++;
								aligned0++;
							} else {
								aligned0--;
								aligned3--;
							}
							if (shapePlane[row - 1][col] != underlayId) {
								aligned3--;
								aligned2--;
							} else {
								aligned2++;
								aligned3++;
							}
							// deltaA compares one pair of opposite corners and deltaB the other
							// pair. On a tie, the height difference along each diagonal decides.
							// With the same underlay all around, every score is 3, both deltas are
							// 0, and on flat ground rot stays 0.
							int deltaA = -aligned0 + aligned2;
							if (deltaA < 0) {
								deltaA = -deltaA;
							}
							int deltaB = aligned1 - aligned3;
							if (deltaB < 0) {
								deltaB = -deltaB;
							}
							if (deltaA == deltaB) {
								deltaA = shadeOverride.tileHeight(row, col) - shadeOverride.tileHeight(nRow, nCol);
								deltaB = shadeOverride.tileHeight(nRow, col) - shadeOverride.tileHeight(row, nCol);
								if (deltaA < 0) {
									deltaA = -deltaA;
								}
								if (deltaB < 0) {
									deltaB = -deltaB;
								}
							}
							rot = deltaA >= deltaB ? (byte) 0 : (byte) 1;
						}
						// All 13 slots are reset before blending, so these arrays must hold at
						// least 13 entries. applyEdgeBlends fills only slots 0..7.
						for (int slot = 0; slot < 13; ++slot) {
							NeighbourPriorities.priority[slot] = -1;
							NeighbourFlags.flags[slot] = 1;
						}
						boolean[] edgeSet = sprite != null && sprite.blends ? SoundTables.flags[kind] : PlainEdges.edges[kind];
						applyEdgeBlends(col, neighborMask, rotPlane, kind, overlayPlane, sprite, sizeY, overlayEntry,
								renderer, row, sizeX, rot, (byte) 26, kindPlane);
						// Tint arrays are allocated only when some vertex's value may differ from
						// its texture id. That happens when the overlay's two textures differ, or
						// when a filled neighbour slot's texture differs from its resolved value.
						boolean hasOverlay = sprite != null && sprite.texture != sprite.secondaryTexture;
						if (!hasOverlay) {
							for (int idx = 0; idx < 8; idx++) {
								if (NeighbourPriorities.priority[idx] >= 0
										&& TileBlendData.neighbourTexture[idx] != NeighbourColours.colour[idx]) {
									hasOverlay = true;
									break;
								}
							}
						}
						// Each side is checked through its two corner slots: side 0 uses slots 0
						// and 2, side 1 uses 2 and 4, side 2 uses 4 and 6, and side 3 uses 6 and
						// 0. If the two slots share no source bit, they were filled from different
						// sources, so that side needs an extra face. Sides the tile's own shape
						// covers are left as applyEdgeBlends set them.
						if (!edgeSet[1 - -rot & 3]) {
							neighborMask[1] = BoolMath.either(neighborMask[1],
									ViewportUpdater.bitAnd(NeighbourFlags.flags[2], NeighbourFlags.flags[4]) == 0);
						}
						if (!edgeSet[rot + 3 & 3]) {
							neighborMask[3] = BoolMath.either(neighborMask[3],
									ViewportUpdater.bitAnd(NeighbourFlags.flags[6], NeighbourFlags.flags[0]) == 0);
						}
						if (!edgeSet[-(-rot) & 3]) {
							neighborMask[0] = BoolMath.either(neighborMask[0],
									ViewportUpdater.bitAnd(NeighbourFlags.flags[0], NeighbourFlags.flags[2]) == 0);
						}
						if (!edgeSet[rot + 2 & 3]) {
							neighborMask[2] = BoolMath.either(neighborMask[2],
									ViewportUpdater.bitAnd(NeighbourFlags.flags[4], NeighbourFlags.flags[6]) == 0);
						}
						// Two flagged sides that meet at a corner become one cut: kind 0 turns
						// into 13, kind 12 into 14, and rot names the corner. Both flags are then
						// cleared so those sides add no split faces.
						if (!alphaCapable && (kind == 0 || kind == 12)) {
							// Two touching blend edges become a half-tile shape.
							if (neighborMask[0] && !neighborMask[1] && !neighborMask[2] && neighborMask[3]) {
								rot = 0;
								kind = kind != 0 ? (byte) 14 : (byte) 13;
								neighborMask[3] = false;
								neighborMask[0] = false;
							} else if (neighborMask[0] && neighborMask[1] && !neighborMask[2] && !neighborMask[3]) {
								neighborMask[1] = false;
								neighborMask[0] = false;
								kind = kind == 0 ? (byte) 13 : (byte) 14;
								rot = 3;
							} else if (!neighborMask[0] && neighborMask[1] && neighborMask[2] && !neighborMask[3]) {
								rot = 2;
								kind = kind == 0 ? (byte) 13 : (byte) 14;
								neighborMask[2] = false;
								neighborMask[1] = false;
							} else if (!neighborMask[0] && !neighborMask[1] && neighborMask[2] && neighborMask[3]) {
								kind = kind == 0 ? (byte) 13 : (byte) 14;
								rot = 1;
								neighborMask[3] = false;
								neighborMask[2] = false;
							}
						}
						// A tile with no flagged side and no alpha blend uses the plain face
						// tables, like renderTileOverlays.
						boolean simpleShape = !alphaCapable && !neighborMask[0] && !neighborMask[2] && !neighborMask[1]
								&& !neighborMask[3];
						int[] edgeIndex = null;
						int overlayCount;
						int underlayCount;
						int[] vertexBufferA;
						int[] vertexBufferB;
						int[] vertexBufferC;
						// edgeIndex is set only for the detailed and blended tables. In the plain
						// case every neighborMask entry is false, so the edge tests below never
						// read the null edgeIndex.
						if (!simpleShape) {
							if (!alphaCapable) {
								overlayCount = sprite == null ? 0 : ClanSettings.detailedVertexCount[kind];
								underlayCount = overlayEntry != null ? NodeList2.sizeTable[kind] : 0;
								vertexBufferC = SpriteLayer.rowMap[kind];
								edgeIndex = EdgeFaceTables.detailedEdgeIndex[kind];
								vertexBufferB = ServerConnection.permutationTable[kind];
								vertexBufferA = DetailedFaceA.table[kind];
							} else {
								vertexBufferB = PathFinder.neighbors[kind];
								underlayCount = overlayEntry != null ? BlendedUnderlayCounts.counts[kind] : 0;
								vertexBufferA = ResourceLoader2.adjacencyTable[kind];
								vertexBufferC = EdgeFaceTables.blendedFaceC[kind];
								overlayCount = sprite != null ? BlendedOverlayCounts.counts[kind] : 0;
								edgeIndex = ModelLoader2.offsets[kind];
							}
						} else {
							vertexBufferA = AbstractPacketCodec.symbolTable[kind];
							underlayCount = overlayEntry != null ? NeighbourFlags.underlayVertexCount[kind] : 0;
							vertexBufferB = PlainFaceB.table[kind];
							vertexBufferC = PlainFaceC.table[kind];
							overlayCount = sprite == null ? 0 : MenuManager.tileFlags[kind];
						}
						int faceBudget = underlayCount + overlayCount;
						// A tile with nothing to draw still gets its scene tiles (CacheFile.ensureTiles).
						if (faceBudget <= 0) {
							CacheFile.ensureTiles(shadeIndex, row, col);
							continue;
						}
						// Each flagged side adds one face, because the face listed for that side
						// is split into two triangles below.
						if (neighborMask[0]) {
							faceBudget++;
						}
						if (neighborMask[2]) {
							faceBudget++;
						}
						if (neighborMask[1]) {
							faceBudget++;
						}
						if (neighborMask[3]) {
							faceBudget++;
						}
						int usedFaces = 0;
						int activeVertices = 0;
						int triangleCount = faceBudget * 3;
						int[] faceTints = hasOverlay ? new int[triangleCount] : null;
						int[] vertexX = new int[triangleCount];
						int[] vertexY = new int[triangleCount];
						int[] faceTextures = new int[triangleCount];
						int[] faceColours = new int[triangleCount];
						int[] faceScales = new int[triangleCount];
						int[] primaryOffsets = primaryShade != null ? new int[triangleCount] : null;
						int[] secondaryOffsets = primaryShade == null && alphaShade == null ? null : new int[triangleCount];
						// For an overlay these three hold its texture, colour and size. Underlay
						// faces that the overlay's shape covers reuse them when alphaCapable is
						// set.
						int surfaceColor = -1;
						int surfaceScale = -1;
						int surfaceFlags = 256;
						// The face tables list overlay faces before underlay faces. Without an
						// overlay, usedFaces skips past them so the underlay loop starts on its
						// own rows.
						if (sprite == null) {
							if (!simpleShape) {
								if (alphaCapable) {
									usedFaces += BlendedOverlayCounts.counts[kind];
								} else {
									usedFaces += ClanSettings.detailedVertexCount[kind];
								}
							} else {
								usedFaces += MenuManager.tileFlags[kind];
							}
						} else {
							surfaceColor = sprite.texture;
							surfaceScale = renderer.usesAltColour() ? sprite.altColour : sprite.colour;
							surfaceFlags = sprite.size;
							int textureIndex = ValueResolver.resolveValue(false, renderer, sprite);
							for (int face = 0; face < overlayCount; ++face) {
								int triCount;
								// If this face sits on a flagged side, it is split at that side's
								// midpoint, border points 1, 3, 5 or 7, into triangles A-mid-C and
								// mid-B-C. For rot 0 with side 0 flagged, the split point is 1, at
								// (256,0).
								if (neighborMask[3 & -rot] && edgeIndex[0] == usedFaces) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 1;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 1;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else if (neighborMask[3 & -rot + 2] && usedFaces == edgeIndex[2]) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 5;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 5;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else if (neighborMask[3 & 1 - rot] && usedFaces == edgeIndex[1]) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 3;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 3;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else if (neighborMask[3 & -rot + 3] && usedFaces == edgeIndex[3]) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 7;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 7;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = vertexBufferB[usedFaces];
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									triCount = 3;
								}
								for (int triIdx = 0; triIdx < triCount; ++triIdx) {
									int vIdx = TriangleScratch.indices[triIdx];
									// rotIdx turns the shape point back into a blend slot. It is
									// used only for border points, because points 8 and up satisfy
									// the first test below.
									int rotIdx = 7 & -(2 * rot) + vIdx;
									int vx = shadeOffsets[vIdx];
									int vy = shadeWeights[vIdx];
									int sx;
									int sy;
									// The overlay loop names its rotated pair the other way round
									// from the underlay loop, but both store the same point. For
									// rot 1 and point 1, vertexX is 0 and vertexY is 256 in both.
									if (rot == 1) {
										sx = -vx + 512;
										sy = vy;
									} else if (rot == 2) {
										sx = -vy + 512;
										sy = -vx + 512;
									} else if (rot == 3) {
										sx = vx;
										sy = -vy + 512;
									} else {
										sx = vy;
										sy = vx;
									}
									vertexX[activeVertices] = sy;
									vertexY[activeVertices] = sx;
									if (primaryOffsets != null && ResourceCache.maskTable[kind][vIdx]) {
										int alphaSampleX = sy + (row << 9);
										int alphaSampleY = (col << 9) + sx;
										primaryOffsets[activeVertices] = primaryShade.sampleAt(alphaSampleX, alphaSampleY)
												- shadeOverride.sampleAt(alphaSampleX, alphaSampleY);
									}
									if (secondaryOffsets != null) {
										if (primaryShade == null || ResourceCache.maskTable[kind][vIdx]) {
											if (alphaShade != null && !SpriteLayer.tileFlags[kind][vIdx]) {
												int shadeSampleX = (row << 9) + sy;
												int shadeSampleY = sx + (col << 9);
												secondaryOffsets[activeVertices] = alphaShade.sampleAt(shadeSampleX, shadeSampleY)
														- shadeOverride.sampleAt(shadeSampleX, shadeSampleY);
											}
										} else {
											int prevSampleX = (row << 9) + sy;
											int prevSampleY = sx + (col << 9);
											secondaryOffsets[activeVertices] = shadeOverride.sampleAt(prevSampleX, prevSampleY)
													- primaryShade.sampleAt(prevSampleX, prevSampleY);
										}
									}
									// A border vertex keeps the overlay's colour unless its slot
									// holds a neighbour of higher priority; in that case it takes
									// that neighbour's blend values.
									if (vIdx >= 8 || sprite.priority >= NeighbourPriorities.priority[rotIdx]) {
										if (faceTints != null) {
											faceTints[activeVertices] = textureIndex;
										}
										faceColours[activeVertices] = renderer.usesAltColour() ? sprite.altColour : sprite.colour;
										faceScales[activeVertices] = sprite.size;
										faceTextures[activeVertices] = surfaceColor;
									} else {
										if (faceTints != null) {
											faceTints[activeVertices] = NeighbourColours.colour[rotIdx];
										}
										faceScales[activeVertices] = NeighbourScales.scale[rotIdx];
										faceColours[activeVertices] = NeighbourShades.shade[rotIdx];
										faceTextures[activeVertices] = TileBlendData.neighbourTexture[rotIdx];
									}
									activeVertices++;
								}
								usedFaces++;
							}
							if (!lowMemory && shadeIndex == 0) {
								AudioEnvelope.setTileData(row, col, sprite.lightColour, sprite.lightRadius * 8, sprite.lightIntensity);
							}
							// Textured overlays marked to shadow make the tile cast a shadow.
							if (kind != 12 && sprite.texture != -1 && sprite.shadows) {
								castsShadow = true;
							}
						}
						if (overlayEntry != null) {
							// Neighbours without an underlay fall back to this tile's own
							// underlay, so corner colours blend only between real underlays.
							if (underlayCorner == 0) {
								underlayCorner = underlayId;
							}
							if (underlayNextRow == 0) {
								underlayNextRow = underlayId;
							}
							if (underlayNextCol == 0) {
								underlayNextCol = underlayId;
							}
							HslColor baseUnderlay = overlayTypes.loadEntry(underlayId - 1, 1);
							HslColor colUnderlay = overlayTypes.loadEntry(underlayNextCol - 1, 1);
							HslColor cornerUnderlay = overlayTypes.loadEntry(underlayCorner - 1, 1);
							// With the levelGate of 3 that resetLightmaps passes, levelGate - 2 is
							// 1, the same argument as the three lookups above.
							HslColor rowUnderlay = overlayTypes.loadEntry(underlayNextRow - 1, levelGate - 2);
							for (int face = 0; face < underlayCount; ++face) {
								int triCount;
								if (neighborMask[-rot & 3] && usedFaces == edgeIndex[0]) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 1;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 1;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else if (neighborMask[3 & 2 - rot] && usedFaces == edgeIndex[2]) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 5;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 5;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else if (neighborMask[-rot + 1 & 3] && usedFaces == edgeIndex[1]) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 3;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 3;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else if (neighborMask[3 - rot & 3] && edgeIndex[3] == usedFaces) {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = 7;
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									TriangleScratch.indices[3] = 7;
									TriangleScratch.indices[4] = vertexBufferB[usedFaces];
									TriangleScratch.indices[5] = vertexBufferC[usedFaces];
									triCount = 6;
								} else {
									TriangleScratch.indices[0] = vertexBufferA[usedFaces];
									TriangleScratch.indices[1] = vertexBufferB[usedFaces];
									TriangleScratch.indices[2] = vertexBufferC[usedFaces];
									triCount = 3;
								}
								for (int j = 0; j < triCount; ++j) {
									int faceIndex = TriangleScratch.indices[j];
									int rotIdx = 7 & faceIndex + -(2 * rot);
									int vx = shadeOffsets[faceIndex];
									int vy = shadeWeights[faceIndex];
									int sx;
									int sy;
									if (rot == 1) {
										sx = vy;
										sy = -vx + 512;
									} else if (rot == 2) {
										sy = 512 + -vy;
										sx = -vx + 512;
									} else if (rot == 3) {
										sx = -vy + 512;
										sy = vx;
									} else {
										sx = vx;
										sy = vy;
									}
									vertexX[activeVertices] = sx;
									vertexY[activeVertices] = sy;
									if (primaryOffsets != null && ResourceCache.maskTable[kind][faceIndex]) {
										int alphaX = (row << 9) + sx;
										int alphaY = sy + (col << 9);
										primaryOffsets[activeVertices] = primaryShade.sampleAt(alphaX, alphaY)
												+ -shadeOverride.sampleAt(alphaX, alphaY);
									}
									if (secondaryOffsets != null) {
										if (primaryShade == null || ResourceCache.maskTable[kind][faceIndex]) {
											if (alphaShade != null && !SpriteLayer.tileFlags[kind][faceIndex]) {
												int alphaX = (row << 9) + sx;
												int alphaY = sy + (col << 9);
												secondaryOffsets[activeVertices] = alphaShade.sampleAt(alphaX, alphaY)
														+ -shadeOverride.sampleAt(alphaX, alphaY);
											}
										} else {
											int alphaX = (row << 9) + sx;
											int alphaY = (col << 9) + sy;
											secondaryOffsets[activeVertices] = shadeOverride.sampleAt(alphaX, alphaY)
													+ -primaryShade.sampleAt(alphaX, alphaY);
										}
									}
									// Underlay vertices pick their colour in order. First, a
									// border point with a filled slot takes the neighbour blend.
									// Next, an alpha-capable point inside the overlay shape takes
									// the overlay. Next, each corner takes the palette value and
									// underlay of the tile at that corner. All other points take
									// the underlay of their quadrant and an interpolated palette
									// value.
									if (faceIndex < 8 && NeighbourPriorities.priority[rotIdx] >= 0) {
										if (faceTints != null) {
											faceTints[activeVertices] = NeighbourColours.colour[rotIdx];
										}
										faceScales[activeVertices] = NeighbourScales.scale[rotIdx];
										faceColours[activeVertices] = NeighbourShades.shade[rotIdx];
										faceTextures[activeVertices] = TileBlendData.neighbourTexture[rotIdx];
									} else {
										if (alphaCapable && ResourceCache.maskTable[kind][faceIndex]) {
											faceColours[activeVertices] = surfaceScale;
											faceScales[activeVertices] = surfaceFlags;
											faceTextures[activeVertices] = surfaceColor;
										} else if (sx == 0 && sy == 0) {
											faceTextures[activeVertices] = paletteColors[row][col];
											faceColours[activeVertices] = baseUnderlay.overlay;
											faceScales[activeVertices] = baseUnderlay.scale;
										} else if (sx == 0 && sy == 512) {
											faceTextures[activeVertices] = paletteColors[row][nCol];
											faceColours[activeVertices] = colUnderlay.overlay;
											faceScales[activeVertices] = colUnderlay.scale;
										} else if (sx == 512 && sy == 512) {
											faceTextures[activeVertices] = paletteColors[nRow][nCol];
											faceColours[activeVertices] = cornerUnderlay.overlay;
											faceScales[activeVertices] = cornerUnderlay.scale;
										} else if (sx == 512 && sy == 0) {
											faceTextures[activeVertices] = paletteColors[nRow][col];
											faceColours[activeVertices] = rowUnderlay.overlay;
											faceScales[activeVertices] = rowUnderlay.scale;
										} else {
											if (sx >= 256) {
												if (sy >= 256) {
													faceColours[activeVertices] = cornerUnderlay.overlay;
													faceScales[activeVertices] = cornerUnderlay.scale;
												} else {
													faceColours[activeVertices] = rowUnderlay.overlay;
													faceScales[activeVertices] = rowUnderlay.scale;
												}
											} else if (sy >= 256) {
												faceColours[activeVertices] = colUnderlay.overlay;
												faceScales[activeVertices] = colUnderlay.scale;
											} else {
												faceColours[activeVertices] = baseUnderlay.overlay;
												faceScales[activeVertices] = baseUnderlay.scale;
											}
											// Interpolate the palette colour across the tile.
											int blend = ColourBlend.interpolate((byte) -105, paletteColors[nRow][col],
													paletteColors[row][col], sx << 7 >> 9);
											faceTextures[activeVertices] = ColourBlend.interpolate((byte) -69,
													ColourBlend.interpolate((byte) -79, paletteColors[nRow][nCol],
															paletteColors[row][nCol], sx << 7 >> 9),
													blend, sy << 7 >> 9);
										}
										// Underlay tints repeat the chosen texture value.
										if (faceTints != null) {
											faceTints[activeVertices] = faceTextures[activeVertices];
										}
									}
									activeVertices++;
								}
								usedFaces++;
							}
							// Partial shapes whose underlay definition has its enabled flag set
							// also cast shadows.
							if (kind != 0 && overlayEntry.enabled) {
								castsShadow = true;
							}
						}
						// Unlike renderTileOverlays, these corners use the clamped nRow and nCol,
						// so on the last row or column a corner repeats an edge height.
						int h0 = shadeOverride.tileHeight(row, col);
						int h1 = shadeOverride.tileHeight(nRow, col);
						int h2 = shadeOverride.tileHeight(nRow, nCol);
						int h3 = shadeOverride.tileHeight(row, nCol);
						// This applies the same flat-and-covered test as renderTileOverlays, but
						// occlusion is read from alphaSprite so untextured overlays still count.
						if (shadeIndex > 0) {
							boolean borderNoOverlay = true;
							if (underlayId == 0 && kind != 0) {
								borderNoOverlay = false;
							}
							if (spriteId > 0 && alphaSprite != null && !alphaSprite.occludes) {
								borderNoOverlay = false;
							}
							if (borderNoOverlay && h1 == h0 && h2 == h0 && h3 == h0) {
								tileLightMap[shadeIndex][row][col] = (byte) TileSlot2
										.combineFlags(tileLightMap[shadeIndex][row][col], 4);
							}
						}
						int leftShade = 0;
						int rightShade = 0;
						int topShade = 0;
						if (lowMemory) {
							leftShade = ByteSprite.getPixel(row, col);
							rightShade = SoundTables.lookupPixel(row, col);
							topShade = ModelLoader2.getFlags(row, col);
						}
						shadeOverride.addBlendedTile(row, col, vertexX, primaryOffsets, vertexY, secondaryOffsets,
								faceTextures, faceTints, faceColours, faceScales, leftShade, rightShade, topShade,
								castsShadow);
						CacheFile.ensureTiles(shadeIndex, row, col);
					}
				}
			}
		}
	}

	/** Resets the heights of a rectangle on one level and joins its edges to the surrounding tiles. */
	private final void smearHeights(int plane, int centerX, int centerY, int width, int height, boolean fallback) {
		// x runs over columns and y over rows. Plane 0 resets to 0, and each higher plane to 960
		// above the plane below. Cells outside the grid are skipped.
		for (int x = centerX; x < centerX + width; ++x) {
			for (int y = centerY; y < centerY + height; ++y) {
				if (y >= 0 && sizeY > y && x >= 0 && x < sizeX) {
					heights[plane][y][x] = plane <= 0 ? 0 : -960 + heights[plane - 1][y][x];
				}
			}
		}
		tickCount++;
		// The rectangle's first row, except its first column, copies the row above, so the top
		// edge meets the terrain outside. With centerY 10, heights[10][x] becomes heights[9][x].
		if (centerY > 0 && centerY < sizeY) {
			for (int x = centerX + 1; x < centerX + width; ++x) {
				if (x >= 0 && sizeX > x) {
					heights[plane][centerY][x] = heights[plane][-1 + centerY][x];
				}
			}
		}
		// With fallback set, only the top edge is joined; the left edge and the corner keep their
		// reset values.
		if (fallback) {
			return;
		}
		// The first column, below its first cell, copies the column to its left.
		if (centerX > 0 && centerX < sizeX) {
			for (int y = 1 + centerY; y < centerY + height; ++y) {
				if (y >= 0 && sizeY > y) {
					heights[plane][y][centerX] = heights[plane][y][-1 + centerX];
				}
			}
		}
		// The corner cell was skipped by both edge copies. On plane 0 it takes the first non-zero
		// height from above, from the left, or diagonally. On upper planes it takes the first of
		// those neighbours whose height differs from the plane below at the same spot.
		if (centerY >= 0 && centerX >= 0 && sizeY > centerY && centerX < sizeX) {
			if (plane == 0) {
				if (centerY > 0 && heights[plane][-1 + centerY][centerX] != 0) {
					heights[plane][centerY][centerX] = heights[plane][centerY - 1][centerX];
					return;
				}
				if (centerX > 0 && heights[plane][centerY][-1 + centerX] != 0) {
					heights[plane][centerY][centerX] = heights[plane][centerY][-1 + centerX];
					return;
				}
				if (centerY > 0 && centerX > 0 && heights[plane][-1 + centerY][-1 + centerX] != 0) {
					heights[plane][centerY][centerX] = heights[plane][centerY - 1][centerX - 1];
				}
			} else if (centerY > 0 && heights[-1 + plane][centerY - 1][centerX] != heights[plane][centerY - 1][centerX]) {
				heights[plane][centerY][centerX] = heights[plane][-1 + centerY][centerX];
			} else if (centerX > 0 && heights[plane][centerY][centerX - 1] != heights[plane - 1][centerY][centerX - 1]) {
				heights[plane][centerY][centerX] = heights[plane][centerY][-1 + centerX];
			} else if (centerY > 0 && centerX > 0
					&& heights[plane - 1][-1 + centerY][-1 + centerX] != heights[plane][-1 + centerY][-1 + centerX]) {
				heights[plane][centerY][centerX] = heights[plane][centerY - 1][-1 + centerX];
			}
		}
	}

	/**
	 * Enqueues a short-lived label that expires {@code someValue} cycles from now.
	 */
	static final void queueLabel(byte check, String label, int someValue, int x, int y, int size, int colour, int land) {
		fadeCount++;
		LabelEntry entry = new LabelEntry();
		// The label expires someValue cycles after the current GameClock cycle.
		entry.expiresAt = GameClock.cycle + someValue;
		entry.text = label;
		entry.size = size;
		entry.land = land;
		entry.colour = colour;
		entry.x = x;
		entry.y = y;
		if (check > -40) {
			sentinelValue = -1.4194374612140084;
		}
		// The entry goes into the shared active label queue.
		LabelQueues.active.insert(4, entry);
	}

	/**
	 * Averages the underlay colours over a sliding 11x11 window, builds every plane's ground mesh
	 * and releases the decoded tile layers.
	 */
	final void resetLightmaps(TileGrid2 alphaGround, byte check, TileGrid2 primaryGround, Canvas3 renderer) {
		shadeCount++;
		// The five column accumulators are reallocated only when the grid width changes. Otherwise
		// they are reused, and zeroed at the start of each plane.
		if (BlendHue.hue == null || BlendHue.hue.length != sizeX) {
			BlendHue.hue = new int[sizeX];
			BlendSaturation.saturation = new int[sizeX];
			BlendHueWeight.weight = new int[sizeX];
			BlendCount.count = new int[sizeX];
			BlendLightness.lightness = new int[sizeX];
		}
		// Entries are written only where the window contains underlays. Other entries keep 0, or
		// the value a lower plane left there.
		int[][] colorLevels = new int[sizeY][sizeX];
		for (int plane = 0; plane < planeCount; ++plane) {
			for (int x = 0; x < sizeX; ++x) {
				BlendHue.hue[x] = 0;
				BlendSaturation.saturation[x] = 0;
				BlendLightness.lightness[x] = 0;
				BlendHueWeight.weight[x] = 0;
				BlendCount.count[x] = 0;
			}
			// Starting at -5 primes the window. Each step adds row + 5 and removes row - 5, so
			// after step r the sums cover rows r-4 through r+5. At r = 0 that is rows 0..5.
			for (int row = -5; row < sizeY; ++row) {
				for (int col = 0; col < sizeX; ++col) {
					int ahead = 5 + row;
					if (ahead < sizeY) {
						int underlayId = tileShapes[plane][ahead][col] & 255;
						if (underlayId > 0) {
							HslColor hsl1 = this.overlayTypes.loadEntry(underlayId - 1, 1);
							// The column sums hold each underlay's hue, saturation, lightness and
							// chroma over the current row window.
							BlendHue.hue[col] += hsl1.hue;
							BlendSaturation.saturation[col] += hsl1.saturation;
							BlendLightness.lightness[col] += hsl1.lightness;
							BlendHueWeight.weight[col] += hsl1.chroma;
							BlendCount.count[col]++;
						}
					}
					int behind = -5 + row;
					if (behind >= 0) {
						int underlayId = tileShapes[plane][behind][col] & 255;
						if (underlayId > 0) {
							HslColor hsl1 = this.overlayTypes.loadEntry(-1 + underlayId, check - 26);
							BlendHue.hue[col] -= hsl1.hue;
							BlendSaturation.saturation[col] -= hsl1.saturation;
							BlendLightness.lightness[col] -= hsl1.lightness;
							BlendHueWeight.weight[col] -= hsl1.chroma;
							BlendCount.count[col]--;
						}
					}
				}
				// A second sliding pass over the column sums gives the same window across columns,
				// ending at columns n8-4 through n8+5.
				if (row >= 0) {
					int hueSum = 0;
					int saturationSum = 0;
					int lightnessSum = 0;
					int weightSum = 0;
					int countSum = 0;
					for (int n8 = -5; n8 < sizeX; ++n8) {
						int ahead = 5 + n8;
						if (ahead < sizeX) {
							lightnessSum += BlendLightness.lightness[ahead];
							countSum += BlendCount.count[ahead];
							saturationSum += BlendSaturation.saturation[ahead];
							hueSum += BlendHue.hue[ahead];
							weightSum += BlendHueWeight.weight[ahead];
						}
						int behind = -5 + n8;
						if (behind >= 0) {
							lightnessSum -= BlendLightness.lightness[behind];
							countSum -= BlendCount.count[behind];
							saturationSum -= BlendSaturation.saturation[behind];
							weightSum -= BlendHueWeight.weight[behind];
							hueSum -= BlendHue.hue[behind];
						}
						// Hue is weighted by chroma, 256 * hueSum / weightSum, while saturation
						// and lightness are plain means over the underlay count. Both divisors are
						// checked to be positive first.
						if (n8 >= 0 && weightSum > 0 && countSum > 0) {
							colorLevels[row][n8] = HslMath.computeShade(256 * hueSum / weightSum, (byte) 38,
									saturationSum / countSum, lightnessSum / countSum);
						}
					}
				}
			}
			// The blend state selects the blended or the plain mesh builder. Only plane 0 receives
			// the primary and alpha grounds, and each plane draws into its own WidgetUtil grid.
			if (BlendState.enabled) {
				shadeTileMesh(plane, plane == 0 ? primaryGround : null, colorLevels, 3, renderer,
						WidgetUtil.widgets[plane], plane != 0 ? null : alphaGround);
			} else {
				renderTileOverlays(renderer, plane, (byte) 61, plane == 0 ? primaryGround : null,
						plane != 0 ? null : alphaGround, colorLevels, WidgetUtil.widgets[plane]);
			}
			// Once a plane's mesh is built, its tile layers are dropped. This method must
			// therefore run only once per grid, after all decoding.
			tileShapes[plane] = null;
			tileOverlays[plane] = null;
			tileKinds[plane] = null;
			tileRotations[plane] = null;
		}
		// The global shadow and lighting updates run only outside low-memory mode, after every
		// plane is built.
		if (!lowMemory) {
			if (ShadowState.level != 0) {
				UiUtil.refreshState();
			}
			if (LightingState.enabled) {
				GameUtil.computeTileMask();
			}
		}
		if (check != 27) {
			patternTable = null;
		}
		// Each plane's grid is finished only after all planes have been added.
		for (int i = 0; i < planeCount; ++i) {
			WidgetUtil.widgets[i].finish();
		}
	}

	/**
	 * Marks blocked tiles in the collision maps and creates the ground of every plane.
	 */
	final void applyLighting(int[][][] lightMap, byte markerField, Canvas3 canvas, CollisionMap[] lightmaps) {
		if (markerField != -67) {
			resetLightmaps(null, (byte) 13, null, null);
		}
		if (!lowMemory) {
			// This always covers four planes, so NodeList2.tileData and lightmaps need four.
			for (int plane = 0; plane < 4; ++plane) {
				for (int y = 0; y < sizeY; ++y) {
					for (int x = 0; x < sizeX; ++x) {
						// Bit 1 of a tile's settings marks it as blocked.
						if ((NodeList2.tileData[plane][y][x] & 1) != 0) {
							int adjustedPlane = plane;
							// Bridge tiles block the plane below.
							if ((NodeList2.tileData[1][y][x] & 2) != 0) {
								// The bridge bit is always read from plane 1. A blocked plane-0
								// tile under a bridge maps to -1 and is skipped, while a blocked
								// plane-2 tile under a bridge blocks plane 1.
								adjustedPlane = plane - 1;
							}
							if (adjustedPlane >= 0) {
								lightmaps[adjustedPlane].flagBlocked(x, y, (byte) 49);
							}
						}
					}
				}
			}
		}
		++blockCount;

		for (int level = 0; level < planeCount; ++level) {
			// gridFlags and heightShift are bit sets for createGround, built from the global
			// lighting, fog, shadow and detail settings.
			int gridFlags = 0;
			int heightShift = 0;
			if (!lowMemory) {
				if (LightingState.enabled) {
					gridFlags |= 2;
				}
				if (FogState.enabled) {
					heightShift |= 8;
				}
				if (ShadowState.level != 0) {
					gridFlags |= 1;
					// This uses a non-short-circuit OR. Bit 16 is set on plane 0, or on any plane
					// when the high-detail world flag is on.
					if (FeatureFlags.highDetailWorld | level == 0) {
						heightShift |= 16;
					}
				}
			}
			if (LightingState.enabled) {
				heightShift |= 7;
			}
			if (!RenderState.highDetail) {
				heightShift |= 32;
			}
			// A plane with no entry in lightMap uses its own heights as the second grid. Every
			// plane uses a tile size of 512.
			int[][] levelLight = lightMap != null && level < lightMap.length ? lightMap[level] : heights[level];
			SceneUploader.setGround(level,
					canvas.createGround(sizeY, sizeX, heights[level], levelLight, 512, gridFlags, heightShift));
		}
	}
}

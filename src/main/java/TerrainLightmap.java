/**
 * Fills texture rows with values of 0 or 4096 in stripes over a 0..4096 coordinate range. decode
 * reads the segment count, scale and mode; finish builds the curveLow/curveHigh segment bounds;
 * sampleRow then fills each dirty row by finding the segment that a position falls in and whether
 * the position lies in that segment's lit part. The static loadMapRegions reads a map-region
 * packet: bit-packed chunk values per plane, four key ints per region, then archive group ids for
 * each distinct region.
 */
final class TerrainLightmap extends BaseTerrain {
	private int[] curveHigh;
	private int[] curveLow;
	private int mode = 0;
	static int curveBuildCount;
	static int computeCount;
	static int loadCount;
	private int segments;
	private int scale = 2048;
	static int resetCount;
	static int readCount;
	static int regionIds[];
	static int lastRegion = -1;
	static int baseHeight = 0;
	static ColorTexture[] cachedTextures;
	
	public TerrainLightmap() {
		super(0, true);
		segments = 10;
	}
	
	/**
	 * The shift is by 12, so width = step * scale / 4096. With the defaults of 10 segments and
	 * scale 2048, step is 409 and width is 204, so segment i spans 409i..409i+409 with
	 * 409i..409i+204 lit. segments must not be 0.
	 */
	private final void buildCurve(int check) {
		int flag = client.controlFlag;
		curveBuildCount++;
		curveLow = new int[segments + 1];
		curveHigh = new int[segments - -1];
		int start = 0;
		int step = 4096 / segments;
		int width = step * scale >> -812973524;
		// a non-zero control flag runs each loop body once before the first bound check
		for (int segment = 0; flag != 0 && segment == 0 || segment < segments; segment++) {
			curveLow[segment] = start;
			curveHigh[segment] = start + width;
			start += step;
		}
		if (check != 8) {
			curveLow = null;
		}
		// The extra end entries close the last segment at 4096, and curveHigh[segments] is
		// curveHigh[0] + 4096 (4300 with the defaults).
		curveLow[segments] = 4096;
		curveHigh[segments] = curveHigh[0] + 4096;
	}
	
	public static void clearMapCache(int check) {
		if (check <= 7) {
			return;
		}
		cachedTextures = null;
		regionIds = null;
	}
	
	final void finish(byte check) {
		buildCurve(8);
		if (check >= -51) {
			decode(-96, 63, null);
		}
		resetCount++;
	}
	
	/**
	 * Only a check of 4095 reads anything: opcode 0 sets segments, 1 sets scale and 2 sets mode.
	 */
	final void decode(int check, int opcode, ByteStream stream) {
		readCount++;
		if (check != 4095) {
			return;
		}
		if (~opcode != -1) {
			if (~opcode == -2) {
				scale = stream.readUnsignedShort((byte) -118);
				return;
			}
			if (opcode != 2) {
				return;
			}
			if (client.controlFlag == 0) {
				mode = stream.readUnsignedByte((byte) -105);
				return;
			}
		}
		segments = stream.readUnsignedByte((byte) -69);
	}

	static final void loadMapRegions(int check) {
		int flag = client.controlFlag;
		loadCount++;
		boolean enabled = ~StaticCaches.modelCache.readFlagByte(124) == -2;
		int firstValue = StaticCaches.modelCache.readInt16(false);
		// Throws ArithmeticException for check from 4 to 80, after the flag byte and the first
		// int16 have already been read.
		int guard = 47 % ((42 - check) / 39);
		int secondValue = StaticCaches.modelCache.readInt16(false);
		LinkFactory.activeMode = StaticCaches.modelCache.readFlagByte(119);
		int planeSize = StaticCaches.modelCache.readUnsignedByte((byte) -92);
		Model5.reset(103);
		TileCache.setPlaneSize(0, planeSize);
		StaticCaches.modelCache.startBitAccess(8);
		// a non-zero control flag runs each loop body once before the first bound check
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; flag != 0 && x == 0 || MapSize.areaWidth >> 566366499 > x; x++) {
				for (int y = 0; flag != 0 && y == 0 || y < SpriteData.areaLength >> 399189475; y++) {
					if (StaticCaches.modelCache.readBits(0, 1) != 1) {
						ClipShape.chunkData[plane][x][y] = -1;
						if (flag != 0) {
							ClipShape.chunkData[plane][x][y] = StaticCaches.modelCache.readBits(0, 26);
						}
					} else {
						ClipShape.chunkData[plane][x][y] = StaticCaches.modelCache.readBits(0, 26);
					}
				}
			}
		}
		StaticCaches.modelCache.endBitAccess(-91);
		// The bytes left before baseHeight hold 16-byte records of four ints, one per region.
		int count = (-StaticCaches.modelCache.position + baseHeight) / 16;
		RegionKeys.gridCache = new int[count][4];
		for (int region = 0; flag != 0 && region == 0 || region < count; region++) {
			for (int part = 0; part < 4; part++) {
				RegionKeys.gridCache[region][part] = StaticCaches.modelCache.readInt(-76);
			}
		}
		LocationFileIds.buffer = new int[count];
		LocationFiles.tileFlags = new byte[count][];
		ClassHelper.tileData = null;
		UnderwaterFiles.terrainData = new byte[count][];
		ClientState.locFileIds = new int[count];
		TerrainFiles.terrain = new byte[count][];
		regionIds = null;
		RegionCoordinates.packed = new int[count];
		MapFileIds.terrainIds = new int[count];
		UnderwaterFileIds.underwaterTerrainIds = new int[count];
		UnderwaterData.tableBanks = new byte[count][];
		int found = 0;
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; flag != 0 && x == 0 || x < MapSize.areaWidth >> -1940358141; x++) {
				for (int y = 0; flag != 0 && y == 0 || y < SpriteData.areaLength >> 733573731; y++) {
					int chunk = ClipShape.chunkData[plane][x][y];
					if (chunk != -1) {
						// regionHash packs (chunk >> 14 & 1023) / 8 into the high byte and (chunk
						// >> 3 & 2047) / 8 into the low byte, so regionX 50 with regionY 53 gives
						// 12853, and the file names become m50_53, l50_53, um50_53 and ul50_53.
						int regionHash = (chunk >> 791739203 & 2047) / 8 + ((chunk >> 1690097582 & 1023) / 8 << -233605496);
						// A region already recorded in packed is marked -1 so that it is stored
						// only once; found must stay within count.
						for (int index = 0; flag != 0 && index == 0 || index < found; index++) {
							if (regionHash == RegionCoordinates.packed[index]) {
								regionHash = -1;
								if (flag == 0) {
									break;
								}
							}
						}
						if (~regionHash != 0) {
							RegionCoordinates.packed[found] = regionHash;
							int regionX = (regionHash & 65494) >> 1553890728;
							int regionY = regionHash & 255;
							MapFileIds.terrainIds[found] = Archives.mapArchive.getGroupId(
									new StringBuffer("m").append(regionX).append("_").append(regionY).toString(),
									(byte) 23);
							ClientState.locFileIds[found] = Archives.mapArchive.getGroupId(
									new StringBuffer("l").append(regionX).append("_").append(regionY).toString(),
									(byte) 31);
							UnderwaterFileIds.underwaterTerrainIds[found] = Archives.mapArchive.getGroupId(
									new StringBuffer("um").append(regionX).append("_")
											.append(regionY).toString(),
									(byte) -110);
							LocationFileIds.buffer[found] = Archives.mapArchive.getGroupId(
									new StringBuffer("ul").append(regionX).append("_")
											.append(regionY).toString(),
									(byte) 104);
							found++;
						}
					}
				}
			}
		}
		ConfigTable.loadRegion(enabled, 12, secondValue, 11, firstValue);
	}
	
	final int[] sampleRow(byte check, int row) {
		int flag = client.controlFlag;
		computeCount++;
		int[] output = monoRows.getRow(row, (byte) 26);
		// Rows are computed only when monoRows marks them dirty; otherwise the stored row is
		// returned.
		if (monoRows.dirty) {
			int position = TextureSize.rowPositions[row];
			// Mode 0 gives each row one value: the segment containing the row position decides it,
			// so with the defaults position 100 yields 4096 and position 300 yields 0.
			if (-1 == ~mode) {
				int value = 0;
				int segment = 0;
				// a non-zero control flag skips the first bound check
				boolean skipCheck = flag != 0;
				while (skipCheck || ~segment > ~segments) {
					skipCheck = false;
					if (~position > ~curveLow[segment] || position >= curveLow[segment - -1]) {
						segment++;
						continue;
					}
					if (position < curveHigh[segment]) {
						value = 4096;
						if (flag != 0) {
							segment++;
							continue;
						}
					}
					break;
				}
				ArrayUtil2.fill(output, 0, TextureSize.width, value);
				if (flag == 0) {
					int guard = 122 / ((56 - check) / 41);
					return output;
				}
			}
			for (int column = 0; flag != 0 && column == 0 || column < TextureSize.width; column++) {
				int level = 0;
				int value = 0;
				int columnPosition = TextureSize.columnPositions[column];
				int currentMode = mode;
				// Mode 1 uses the column position, mode 2 uses 2048 + ((position - 4096 + column)
				// >> 1) and mode 3 uses 2048 + ((column - position) >> 1); for example, position
				// 1000 and column 500 give 750 and 1798. Any other mode leaves the level at 0.
				pick: {
					wrap: {
						if (currentMode != 1) {
							if (-3 == ~currentMode) {
								break wrap;
							}
							if (-4 != ~currentMode) {
								break pick;
							}
							if (flag == 0) {
								level = 2048 + (columnPosition + -position >> -1529114943);
								break pick;
							}
						}
						level = columnPosition;
						if (flag == 0) {
							break pick;
						}
					}
					level = 2048 + (position - 4096 + columnPosition >> 696773345);
					if (flag != 0) {
						level = 2048 + (columnPosition + -position >> -1529114943);
					}
				}
				for (int segment = 0; flag != 0 && segment == 0 || segment < segments; segment++) {
					if (curveLow[segment] <= level && curveLow[segment - -1] > level) {
						if (level >= curveHigh[segment]) {
							break;
						}
						value = 4096;
						if (flag == 0) {
							break;
						}
					}
				}
				output[column] = value;
			}
		}
		// Throws ArithmeticException for check from 16 to 96.
		int guard = 122 / ((56 - check) / 41);
		return output;
	}
}

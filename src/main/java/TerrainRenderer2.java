/*
 * Builds a lit triangle mesh of the terrain tiles around a Clip's position once, in the
 * constructor, and later draws it when a selection square hits a built tile. The constructor first
 * computes a unit normal per grid point from height differences. It then counts indices per tile
 * shape, and writes one index per triangle corner plus one 16-byte vertex (three floats and four
 * colour bytes) per distinct position, through emitShadedQuad and writeSlot. Positions whose
 * offsets are multiples of 128 on either axis are deduplicated through renderQueue, so
 * neighbouring triangles share a vertex. Scratch grids, streams and the dedup table are dropped
 * when construction ends, leaving only buffers and counts for drawSelection.
 */
import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeapBuffer;

final class TerrainRenderer2 extends CacheNode2 {
	/**
	 * Incremented once per emitShadedQuad call, including calls that reuse an existing vertex.
	 */
	static int lightCount = 0;
	private RenderContext2 renderContext;
	private TileRenderer3 mapData;
	/**
	 * Next vertex slot to assign; after construction it equals the number of distinct vertices
	 * uploaded and is passed to drawIndexed.
	 */
	private int sequence;
	/**
	 * Index count, three per counted triangle; it sizes the index buffer, the dedup table and the
	 * vertex memory, and drawSelection divides it by 3.
	 */
	private int pendingTiles;
	private Clip camera;
	/**
	 * Z component of each grid point's normal, indexed [x - minX][y - minY]; null once
	 * construction ends.
	 */
	private float[][] tileHeight;
	/**
	 * Y component of each normal, -256 times the same reciprocal length.
	 */
	private float[][] tileShade;
	/**
	 * X component of each normal.
	 */
	private float[][] tileOffset;
	/**
	 * minX..maxX and minY..maxY are inclusive tile bounds fixed in the constructor and tested by
	 * drawSelection.
	 */
	private int minX;
	private int maxX;
	private int minY;
	private Stream primaryStream;
	private int maxY;
	private Stream secondaryStream;
	/**
	 * Maps a packed edge position to its vertex slot, used during construction only.
	 */
	private NodeCache renderQueue;
	/**
	 * Index buffer; null when no triangle was counted, which makes drawSelection return at once.
	 */
	private Disposable2 cacheHandle;
	private VertexBuffer2 terrainModel;
	static IntCache cachedVector = new IntCache(11, -2);
	static ActorUpdater stateHolder = new ActorUpdater();
	static int loadCount = 0;
	static LruCache paletteCache = new LruCache(4);
	static int frameCount;
	static int renderCount;
	static int drawCount;
	static int buildCount;
	static int pendingLights = 0;
	static int resetCount;
	static IntCache sharedBuffer = new IntCache(62, 12);
	static IntCache scratchBuffer = new IntCache(41, -1);
	static int[] scratch = new int[500];

	/**
	 * Appends one 16-bit index to the index stream, either a new vertex slot or one reused from
	 * renderQueue; Stream.a() selects which write call is used.
	 */
	private final void writeSlot(int code, short slot) {
		if (code != 15520) {
			this.emitShadedQuad(25, 63, -115, 90, 82, 14, -122);
		}

		if (!Stream.a()) {
			this.primaryStream.b(slot);
			if (client.flowFlag != 0) {
				this.primaryStream.f(slot);
			}
		} else {
			this.primaryStream.f(slot);
		}

		++frameCount;
	}

	/**
	 * Samples mask in a strided pattern and returns true on the first zero byte, or at once when
	 * threshold is below 65. Each row tests index, index+blockSize and so on for ceil(x/blockSize)
	 * steps, then the row's last byte (index pulled back by pad), then moves on by rowStride.
	 * Example: x 10 and blockSize 4 give pad 2 and samples at +0, +4 and +8, then the byte at +9.
	 */
	static final boolean checkEdgeMask(int x, int rowStride, int blockSize, int index, int threshold, int extent, byte[] mask) {
		int flag = client.flowFlag;
		drawCount++;
		int remainder = x % blockSize;
		int pad;
		if (-1 != ~remainder) {
			pad = -remainder + blockSize;
			if (flag != 0) {
				pad = 0;
			}
		} else {
			pad = 0;
		}

		// Both loop counters start negative and count up to zero, so endRow is minus the row
		// count; extent 9 with blockSize 4 gives -3.
		int endRow = -((-1 + (blockSize + extent)) / blockSize);
		int startCol = -((blockSize + (-1 + x)) / blockSize);
		int row = endRow;
		if (threshold < 65) {
			return true;
		}

		while (row < 0) {
			int col = startCol;
			boolean checkCol = flag == 0;
			while (true) {
				if (checkCol) {
					if (col >= 0) {
						index -= pad;
						if (mask[-1 + index] == 0) {
							return true;
						}

						index += rowStride;
						++row;
						break;
					}

					checkCol = false;
					continue;
				}

				if (~mask[index] == -1) {
					return true;
				}

				index += blockSize;
				++col;
				checkCol = true;
			}
		}

		return false;
	}

	/**
	 * Returns a new three-element array holding the current values of three other classes' static
	 * fields.
	 */
	static final int[] getTextureIds(int mode) {
		if (mode != 1) {
			pendingLights = -15;
		}

		++buildCount;
		return new int[]{ PacketHandler.lastValue, ResourceKind.value, Utf8Decoder.value };
	}

	/**
	 * Drops the static caches and scratch array; anything reading them afterwards sees null.
	 */
	public static void clearCaches(int mode) {
		paletteCache = null;
		if (mode != 16) {
			resetCount = 108;
		}

		cachedVector = null;
		sharedBuffer = null;
		scratchBuffer = null;
		scratch = null;
		stateHolder = null;
	}

	/**
	 * Emits one triangle corner: only an index when the position is a shared edge already seen,
	 * otherwise a new lit vertex followed by its index. gx and gy index the normal grids, while
	 * cellX and cellZ are world tiles shifted by tileShift and added to offX and offZ.
	 */
	private final void emitShadedQuad(int gx, int cellX, int offZ, int offX, int gy, int mode, int cellZ) {
		int flag = client.flowFlag;
		lightCount++;
		long key = -1L;
		int worldX = offX + (cellX << this.mapData.tileShift);
		int worldZ = offZ + (cellZ << this.mapData.tileShift);
		int height = this.mapData.sampleAt(worldX, worldZ);
		// positions on a tile edge are shared between tiles, so their vertex is reused
		if (~(127 & offX) == -1 || ~(127 & offZ) == -1) {
			// Packs the low 16 bits of worldX and worldZ into one long; the shift count reduces to
			// 16 because Java masks long shift counts to six bits.
			key = 65535L & (long) worldX | ((long) worldZ & 65535L) << 708502736;
			CacheNode2 cached = this.renderQueue.findByKey(61, key);
			if (cached != null) {
				this.writeSlot(15520, ((CacheReference) cached).index);
				return;
			}
		}

		// Reached only for a position not yet in renderQueue; the slot is the next sequence value
		// narrowed to 16 bits, and edge keys are registered so later corners reuse it.
		short slot = (short) (this.sequence++);
		if (key != -1L) {
			this.renderQueue.put(key, -55, new CacheReference(slot));
		}

		float normX;
		float normY;
		float normZ;
		// Tile corners take the stored normal directly: (0,0) uses [gx][gy], (tileSize,0) uses
		// [gx+1][gy], (0,tileSize) uses [gx][gy+1] and (tileSize,tileSize) uses [gx+1][gy+1]; any
		// other offset is interpolated.
		selectNormal: {
			if (~offX == -1 && ~offZ == -1) {
				normX = this.tileOffset[gx][gy];
				normY = this.tileShade[gx][gy];
				normZ = this.tileHeight[gx][gy];
				if (flag == 0) {
					break selectNormal;
				}
			}

			if (this.mapData.tileSize != offX || offZ != 0) {
				if (~this.mapData.tileSize != ~offX || ~offZ != ~this.mapData.tileSize) {
					if (offX == 0 && this.mapData.tileSize == offZ) {
						normX = this.tileOffset[gx][gy - -1];
						normY = this.tileShade[gx][1 + gy];
						normZ = this.tileHeight[gx][gy + 1];
						if (flag == 0) {
							break selectNormal;
						}
					}

					// bilinear interpolation between the four corner normals
					float fracX = (float) offX / (float) this.mapData.tileSize;
					// Example: tileSize 128, offX 32 and offZ 96 give fracX 0.25 and fracZ 0.75;
					// each component is blended along Z on both X edges first, then along X.
					float fracZ = (float) offZ / (float) this.mapData.tileSize;
					float h00 = this.tileOffset[gx][gy];
					float h10 = this.tileShade[gx][gy];
					float h20 = this.tileHeight[gx][gy];
					float h01 = this.tileOffset[gx + 1][gy];
					float h11 = this.tileShade[gx + 1][gy];
					float lerpA = h10 + (this.tileShade[gx][1 + gy] - h10) * fracZ;
					float h21 = this.tileHeight[gx - -1][gy];
					float lerpB = h20 + fracZ * (-h20 + this.tileHeight[gx][1 + gy]);
					float lerpC = h11 + fracZ * (-h11 + this.tileShade[1 + gx][gy + 1]);
					float lerpD = h00 + (-h00 + this.tileOffset[gx][gy + 1]) * fracZ;
					normX = lerpD + fracX * (h01 + (-h01 + this.tileOffset[1 + gx][1 + gy]) * fracZ - lerpD);
					normY = lerpA + fracX * (lerpC - lerpA);
					normZ = lerpB + fracX * (-lerpB + (h21 + (-h21 + this.tileHeight[gx - -1][1 + gy]) * fracZ));
					if (flag == 0) {
						break selectNormal;
					}
				}

				// Reached for the offset (tileSize, tileSize), where both conditions above fail.
				normY = this.tileShade[gx - -1][gy - -1];
				normZ = this.tileHeight[1 + gx][gy + 1];
				normX = this.tileOffset[1 + gx][gy - -1];
				if (flag != 0) {
					normY = this.tileShade[gx + 1][gy];
					normZ = this.tileHeight[gx + 1][gy];
					normX = this.tileOffset[gx - -1][gy];
				}
			} else {
				normY = this.tileShade[gx + 1][gy];
				normZ = this.tileHeight[gx + 1][gy];
				normX = this.tileOffset[gx - -1][gy];
			}
		}

		// Direction from the vertex to the Clip's position, with the sampled height as the
		// vertical coordinate.
		float dx = camera.getX(0) - worldX;
		float dy = camera.getY((byte) -63) - height;
		float dz = camera.getZ((byte) -97) - worldZ;
		float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
		float invDist = 1.0F / dist;
		float lightX = invDist * dx;
		float lightY = dz * invDist;
		float lightZ = invDist * dy;
		// Distance becomes a fraction of the Clip radius, so falloff reaches zero at the radius;
		// half the radius gives 1 - 0.25 = 0.75.
		dist /= (float) this.camera.getRadius(true);
		float falloff = 1.0F - dist * dist;
		if (falloff < 0.0F) {
			falloff = 0.0F;
		}

		// lightY holds the Z part and lightZ the vertical part, so each normal component is paired
		// with its matching axis.
		float dot = normX * lightX + normY * lightZ + normZ * lightY;
		if (dot < 0.0F) {
			dot = 0.0F;
		}

		// Doubled, then capped: falloff 0.75 with dot 0.5 gives 0.75, while falloff 1 with dot 0.6
		// gives 1.2, capped to 1.
		float intensity = 2.0F * (falloff * dot);
		if (intensity > 1.0F) {
			intensity = 1.0F;
		}

		int color = this.camera.getColor(14463);
		// Int shift counts are masked to five bits, so red comes from bits 16-23, green below from
		// bits 8-15 and blue from bits 0-7; each is scaled by intensity and capped at 255.
		int red = (int) (intensity * (float) (255 & color >> 198470352));
		if (~red < -256) {
			red = 255;
		}

		int green = (int) (intensity * (float) (255 & color >> -1273662168));
		if (~green < -256) {
			green = 255;
		}

		int blue = (int) (intensity * (float) (color & 255));
		// The position fills 12 of the vertex's 16 bytes as three floats; Stream.a() chooses the
		// write call.
		if (!Stream.a()) {
			this.secondaryStream.a((float) worldX);
			this.secondaryStream.a((float) height);
			this.secondaryStream.a((float) worldZ);
		} else {
			this.secondaryStream.b((float) worldX);
			this.secondaryStream.b((float) height);
			this.secondaryStream.b((float) worldZ);
			if (flag != 0) {
				this.secondaryStream.a((float) worldX);
				this.secondaryStream.a((float) height);
				this.secondaryStream.a((float) worldZ);
			}
		}

		if (~blue < -256) {
			blue = 255;
		}

		// The builder passes mode 0, so a colorFormat of 0 gets blue-green-red order and any other
		// value red-green-blue; the fixed 255 fills the fourth colour byte.
		if (this.renderContext.colorFormat == mode) {
			this.secondaryStream.c(blue);
			this.secondaryStream.c(green);
			this.secondaryStream.c(red);
			if (flag != 0) {
				this.secondaryStream.c(red);
				this.secondaryStream.c(green);
				this.secondaryStream.c(blue);
			}
		} else {
			this.secondaryStream.c(red);
			this.secondaryStream.c(green);
			this.secondaryStream.c(blue);
		}

		this.secondaryStream.c(255);
		// The index is written after the vertex, so it refers to the slot just filled.
		this.writeSlot(15520, slot);
	}

	/**
	 * Draws the whole mesh once if any built tile lies strictly inside the square of radius around
	 * the centre and is set in mask. Mask is indexed from -radius, so it needs at least 2*radius
	 * entries per side.
	 */
	// TileRenderer3's name for drawSelection.
	final void render(int centerX, int col, int radius, boolean[][] mask, int centerY) {
		drawSelection(centerX, col, radius, mask, centerY);
	}

	/**
	 * Scans the built range row by row; at the first tile whose offset from the centre lies in
	 * (-radius, radius) on both axes and is set in mask, it draws the whole mesh with alpha 255
	 * times the Clip intensity, then returns.
	 */
	final void drawSelection(int centerX, int col, int radius, boolean[][] mask, int centerY) {
		int flag = client.flowFlag;
		++renderCount;
		// A null index buffer means construction counted no triangles.
		if (this.cacheHandle == null) {
			return;
		}

		// nothing to draw when the selection square lies outside the built area
		if (~(radius + centerX) > ~this.minX) {
			return;
		}

		if (this.maxX < -radius + centerX) {
			return;
		}

		if (this.minY > centerY + radius) {
			return;
		}

		if (~(centerY + -radius) < ~this.maxY) {
			return;
		}

		int rowY = this.minY;
		boolean checkRow;
		if (col != 0) {
			this.terrainModel = null;
			checkRow = flag == 0;
		} else {
			checkRow = true;
		}

		while (true) {
			if (checkRow) {
				if (~rowY < ~this.maxY) {
					return;
				}

				checkRow = false;
				continue;
			}

			int col2 = this.minX;
			boolean checkCol = flag == 0;
			while (true) {
				if (checkCol) {
					if (~this.maxX > ~col2) {
						++rowY;
						checkRow = true;
						break;
					}

					checkCol = false;
					continue;
				}

				int dx = -centerX + col2;
				int dy = -centerY + rowY;
				// mask is indexed with offsets shifted by radius, so radius 3 and dx -2 read entry
				// 1.
				if (~-radius > ~dx && dx < radius && dy > -radius && dy < radius && mask[radius + dx][dy + radius]) {
					this.renderContext.setAlpha(false, (byte) (int) (255.0F * this.camera.getIntensity((byte) 57)));
					this.renderContext.setVertexStream(1, 0, this.terrainModel);
					this.renderContext.setVertexFormat((byte) 43, this.renderContext.vertexLayout);
					// sequence is the vertex count and pendingTiles/3 the triangle count; 12
					// indices draw 4 triangles.
					this.renderContext.drawIndexed(0, this.sequence, this.cacheHandle, this.pendingTiles / 3, ~col, DrawMode.TRIANGLES, 0);
					return;
				}

				++col2;
				checkCol = true;
			}
		}
	}

	/**
	 * All building happens here once; on return only the bounds, counts and the two buffers are
	 * kept.
	 */
	TerrainRenderer2(RenderContext2 renderContext, TileRenderer3 mapData, Clip camera, int[] shapeTypes) {
		super();
		int flag = client.flowFlag;
		this.camera = camera;
		this.renderContext = renderContext;
		this.mapData = mapData;
		// After masking, the shift count is 1, so margin is the Clip radius minus half a tile.
		// Example: x 1000, radius 600, tileSize 128 and tileShift 7 give margin 536, minX 3, maxX
		// 12 and widthTiles 10.
		int margin = camera.getRadius(true) + -(mapData.tileSize >> -1697220063);
		this.minX = camera.getX(0) - margin >> mapData.tileShift;
		this.maxX = camera.getX(0) - -margin >> mapData.tileShift;
		this.minY = -margin + camera.getZ((byte) -110) >> mapData.tileShift;
		this.maxY = camera.getZ((byte) -115) + margin >> mapData.tileShift;
		int widthTiles = 1 + this.maxX + -this.minX;
		int heightTiles = 1 + (-this.minY + this.maxY);
		// Grids hold one more point than tiles per side, since each tile reads its far corners at
		// gx+1 and gy+1.
		this.tileHeight = new float[widthTiles + 1][1 + heightTiles];
		this.tileShade = new float[1 + widthTiles][1 + heightTiles];
		this.tileOffset = new float[widthTiles - -1][heightTiles - -1];

		// normals from the height gradient around each inner grid point
		int row = 0;
		boolean checkRow = flag == 0;
		while (true) {
			if (checkRow) {
				if (heightTiles < row) {
					break;
				}

				checkRow = false;
				continue;
			}

			int worldY = this.minY + row;
			// Only points strictly inside the map get a normal, because the gradient reads one
			// tile on either side; border points stay zero.
			if (-1 > ~worldY && ~worldY > ~(this.mapData.originY - 1)) {
				int sx = 0;
				boolean checkCol = flag == 0;
				while (true) {
					if (checkCol) {
						if (sx > widthTiles) {
							break;
						}

						checkCol = false;
						continue;
					}

					int worldX = this.minX + sx;
					if (-1 > ~worldX && ~worldX > ~(this.mapData.originX - 1)) {
						int gradX = mapData.heightAt(worldX + 1, worldY) - mapData.heightAt(worldX - 1, worldY);
						int gradZ = mapData.heightAt(worldX, 1 + worldY) - mapData.heightAt(worldX, -1 + worldY);
						// The normal is (gradX, -256, gradZ) divided by its length, 65536 being
						// 256 squared; flat ground with both gradients 0 gives (0, -1, 0).
						float inv = (float) (1.0D / Math.sqrt((double) (65536 + (gradX * gradX - -(gradZ * gradZ)))));
						this.tileOffset[sx][row] = inv * (float) gradX;
						this.tileShade[sx][row] = -256.0F * inv;
						this.tileHeight[sx][row] = (float) gradZ * inv;
					}

					++sx;
					checkCol = true;
				}
			}

			++row;
			checkRow = true;
		}

		// count the indices needed for all visible tiles
		int meshCount = 0;
		int tileY = this.minY;
		boolean checkTileRow = flag == 0;
		while (true) {
			if (checkTileRow) {
				if (~this.maxY > ~tileY) {
					break;
				}

				checkTileRow = false;
				continue;
			}

			countRow: {
				// meshCount follows shapeTypes laid out row-major over the window, one entry per
				// tile including tiles off the map; rows off the map skip a whole row of entries
				// at the end of this block.
				if (~tileY <= -1 && tileY < mapData.originY) {
					int col = this.minX;
					boolean checkCol = flag == 0;
					while (true) {
						if (checkCol) {
							if (~this.maxX > ~col) {
								if (flag != 0) {
									break;
								}

								break countRow;
							}

							checkCol = false;
							continue;
						}

						countTile: {
							if (col >= 0 && col < mapData.originX) {
								int shapeVal = shapeTypes[meshCount];
								int[] tiles = mapData.tileTypes[col][tileY];
								// Shape 1 adds 3 per triple of tileTypes entries with no -1; any
								// other non-zero shape adds 3 for one triangle.
								if (tiles != null && 0 != shapeVal) {
									if (-2 == ~shapeVal) {
										int idx = 0;
										boolean checkIdx = flag == 0;
										while (true) {
											if (checkIdx) {
												if (tiles.length <= idx) {
													if (flag != 0) {
														break;
													}

													break countTile;
												}

												checkIdx = false;
												continue;
											}

											if (~tiles[idx] != 0 && ~tiles[idx + 1] != 0 && ~tiles[idx + 2] != 0) {
												this.pendingTiles += 3;
											}

											idx += 3;
											checkIdx = true;
										}
									}

									this.pendingTiles += 3;
								}
							}
						}

						++meshCount;
						++col;
						checkCol = true;
					}
				}

				meshCount += 1 + -this.minX + this.maxX;
			}

			++tileY;
			checkTileRow = true;
		}

		buildMesh: {
			// True only when pendingTiles is above zero; otherwise no buffers are made and both
			// handles end null.
			if (~this.pendingTiles < -1) {
				// The dedup table gets the next power of two for the index count, and the vertex
				// memory 16 bytes per index, the most needed when no vertex is shared.
				this.renderQueue = new NodeCache(PingWorker.nextPowerOfTwo((byte) -127, this.pendingTiles));
				this.cacheHandle = renderContext.createIndexBuffer(true, false);
				this.cacheHandle.resize(this.pendingTiles, 30419);
				NativeHeapBuffer secondaryBuf = renderContext.allocateBuffer(false, this.pendingTiles * 16, 1);
				this.secondaryStream = new Stream(secondaryBuf);

				// repeat until the index buffer is written and unlocked
				lockLoop: while (true) {
					// A null mapping makes the loop retry.
					Buffer primaryBuf = this.cacheHandle.mapBuffer(true, (byte) 67);
					if (primaryBuf != null) {
						this.primaryStream = new Stream(primaryBuf);
						int subY = 0;
						meshCount = 0;
						int rowCell = this.minY;
						boolean checkRowCell = flag == 0;
						while (true) {
							if (checkRowCell) {
								if (~rowCell < ~this.maxY) {
									this.primaryStream.c();
									// If flushing fails, the vertex stream, dedup table and slot
									// counter are reset, and the whole pass repeats with a fresh
									// mapping so no earlier slot is reused.
									if (!this.cacheHandle.flushMapped(true)) {
										this.secondaryStream.e(0);
										this.renderQueue.clear(-1);
										this.sequence = 0;
										break;
									}

									this.secondaryStream.c();
									this.terrainModel = renderContext.createVertexBuffer(false, (byte) 79);
									// Only sequence*16 bytes are uploaded, the vertices actually
									// written, with a 16-byte stride.
									this.terrainModel.uploadData(secondaryBuf, 16, this.sequence * 16, 102);
									if (flag != 0) {
										break lockLoop;
									}

									break buildMesh;
								}

								checkRowCell = false;
								continue;
							}

							emitRow: {
								// Same walk as the counting pass, so meshCount and subX/subY stay
								// aligned with shapeTypes and the normal grids.
								if (rowCell >= 0 && rowCell < mapData.originY) {
									int subX = 0;
									int col = this.minX;
									boolean checkCol = flag == 0;
									while (true) {
										if (checkCol) {
											if (~col < ~this.maxX) {
												if (flag != 0) {
													break;
												}

												break emitRow;
											}

											checkCol = false;
											continue;
										}

										emitTile: {
											if (~col <= -1 && mapData.originX > col) {
												int shapeVal = shapeTypes[meshCount];
												int[] tiles = mapData.tileTypes[col][rowCell];
												if (tiles != null && ~shapeVal != -1) {
													if (shapeVal == 1) {
														int[] offsetsX = mapData.tileVertexIds[col][rowCell];
														int[] offsetsZ = mapData.tileOffsetsY[col][rowCell];
														int idx = 0;
														boolean checkIdx = flag == 0;
														while (true) {
															if (checkIdx) {
																if (~idx <= ~tiles.length) {
																	if (flag != 0) {
																		break;
																	}

																	break emitTile;
																}

																checkIdx = false;
																continue;
															}

															// A triple with any -1 entry is skipped, matching
															// the count.
															if (~tiles[idx] == 0 || ~tiles[idx - -1] == 0 || tiles[idx - -2] == -1) {
																idx += 3;
																if (flag == 0) {
																	checkIdx = true;
																	continue;
																}
															}

															// X offsets come from tileVertexIds and Z offsets
															// from tileOffsetsY, one pair per corner.
															this.emitShadedQuad(subX, col, offsetsZ[idx], offsetsX[idx], subY, 0, rowCell);
															++idx;
															this.emitShadedQuad(subX, col, offsetsZ[idx], offsetsX[idx], subY, 0, rowCell);
															++idx;
															this.emitShadedQuad(subX, col, offsetsZ[idx], offsetsX[idx], subY, 0, rowCell);
															++idx;
															checkIdx = true;
														}
													}

													// Shapes 2, 3, 4 and 5 each emit one triangle from
													// three tile corners in differing orders; other
													// values emit nothing here.
													if (~shapeVal == -4) {
														this.emitShadedQuad(subX, col, 0, 0, subY, 0, rowCell);
														this.emitShadedQuad(subX, col, 0, mapData.tileSize, subY, 0, rowCell);
														this.emitShadedQuad(subX, col, mapData.tileSize, 0, subY, 0, rowCell);
														if (flag == 0) {
															break emitTile;
														}
													}

													if (-3 != ~shapeVal) {
														if (shapeVal != 5) {
															if (4 != shapeVal) {
																break emitTile;
															}

															this.emitShadedQuad(subX, col, mapData.tileSize, 0, subY, 0, rowCell);
															this.emitShadedQuad(subX, col, 0, 0, subY, 0, rowCell);
															this.emitShadedQuad(subX, col, mapData.tileSize, mapData.tileSize, subY, 0, rowCell);
															if (flag == 0) {
																break emitTile;
															}
														}

														this.emitShadedQuad(subX, col, mapData.tileSize, mapData.tileSize, subY, 0, rowCell);
														this.emitShadedQuad(subX, col, mapData.tileSize, 0, subY, 0, rowCell);
														this.emitShadedQuad(subX, col, 0, mapData.tileSize, subY, 0, rowCell);
														if (flag != 0) {
															this.emitShadedQuad(subX, col, 0, mapData.tileSize, subY, 0, rowCell);
															this.emitShadedQuad(subX, col, mapData.tileSize, mapData.tileSize, subY, 0, rowCell);
															this.emitShadedQuad(subX, col, 0, 0, subY, 0, rowCell);
														}
													} else {
														this.emitShadedQuad(subX, col, 0, mapData.tileSize, subY, 0, rowCell);
														this.emitShadedQuad(subX, col, mapData.tileSize, mapData.tileSize, subY, 0, rowCell);
														this.emitShadedQuad(subX, col, 0, 0, subY, 0, rowCell);
													}
												}
											}
										}

										++subX;
										++meshCount;
										++col;
										checkCol = true;
									}
								}

								meshCount += 1 + -this.minX + this.maxX;
							}

							++subY;
							++rowCell;
							checkRowCell = true;
						}
					}
				}
			}

			// Reached when nothing was counted, which leaves drawSelection without a mesh.
			this.terrainModel = null;
			this.cacheHandle = null;
		}

		// Scratch data is released; only the buffers and counts remain.
		this.tileOffset = null;
		this.tileShade = null;
		this.tileHeight = null;
		this.primaryStream = null;
		this.renderQueue = null;
		this.secondaryStream = null;
	}
}

/*
 * Fills the inherited monoRows grid with many short straight segments drawn with a seeded Random,
 * and decodes the settings for that from a byte stream. decode sets seed, maxIterations, scale,
 * offsetBase and amplitude by opcode. sampleRow uses those settings to redraw the grid whenever
 * monoRows is dirty, then returns the requested row. drawShadedQuad fills the bands of a
 * rectangular frame into RasterState.rows, clipped to the raster bounds, and releaseBuffers and
 * finish drop static state.
 */
import java.util.Random;

final class TerrainShader2 extends BaseTerrain
{
	private int offsetBase = 0;
	/**
	 * A new Random(seed) is made for each regeneration, so the same settings always reproduce the
	 * same grid.
	 */
	private int seed = 0;
	static int readConfigCalls;
	static int[] bufferArray = new int[5];
	static int applyNoiseCalls;
	/**
	 * Number of segments drawn per regeneration, counting zero-length ones that draw nothing.
	 */
	private int maxIterations = 2000;
	static int drawShadedQuadCalls;
	static int clearCacheCalls;
	/**
	 * Multiplies the table entries, which are then shifted down by 12, to give each segment's end
	 * offset.
	 */
	private int scale = 16;
	/**
	 * Bounds the random spread around offsetBase; a value of zero or less turns the spread off.
	 */
	private int amplitude = 4096;
	
	// Scatters random line segments into the grid, stepping along the major axis.
	final int[] sampleRow(byte arg0, int arg1)
	{
		int state = client.flowFlag;
		applyNoiseCalls++;
		// (56 - arg0) / 41 must be nonzero or the modulo throws ArithmeticException.
		int ignored = 44 % ((56 - arg0) / 41);
		int[] result = monoRows.getRow(arg1, (byte) 26);

		// The grid is regenerated only while monoRows reports dirty; otherwise the row is returned
		// as fetched.
		if (monoRows.dirty)
		{
			// Java uses only the low five bits of an int shift count, so this is >> 1, half the
			// amplitude; the shifts below likewise come to >> 4, >> 12, >> 12 and >> 2.
			int halfAmp = this.amplitude >> 471736673;
			int[][] grid = monoRows.getAll(-61);
			Random random = new Random(this.seed);
			int count = 0;
			int loopStart;
			if (state != 0)
			{
				loopStart = 0;
			}
			else
			{
				loopStart = 1;
			}

			while (true)
			{
				if (loopStart != 0)
				{
					if (this.maxIterations <= count)
					{
						return result;
					}
					loopStart = 0;
				}
				else
				{
					// The table index is (offsetBase + roll - halfAmp) >> 4, masked to 0-255. With
					// offsetBase 0, amplitude 4096 and a roll of 3000 it is (3000 - 2048) >> 4 =
					// 59; negative sums wrap into 128-255.
					int sample = 255 & (this.amplitude <= 0 ? this.offsetBase : this.offsetBase + (NodeResolver.rollRandomInt((byte) 119, this.amplitude, random) - halfAmp)) >> 1768173124;
					int x0 = NodeResolver.rollRandomInt((byte) -42, TextureSize.width, random);
					int y0 = NodeResolver.rollRandomInt((byte) 118, TextureSize.height, random);
					// The end point is the start plus scale times the two table entries at that
					// index, each product shifted down by 12.
					int x1 = x0 - -(this.scale * TileLoader.lookup[sample] >> 1144923340);
					int y1 = (SineTable.sine[sample] * this.scale >> 999124044) + y0;
					int dy = y1 - y0;
					int dx = -x0 + x1;
					// A segment with no length draws nothing but still counts towards
					// maxIterations.
					if (~dx != -1 || dy != 0)
					{
						if (~dx > -1)
						{
							dx = -dx;
						}
						if (dy < 0)
						{
							dy = -dy;
						}

						// steep is 1 when the y extent is larger. The coordinates are then swapped
						// so the loop always steps along the longer axis, and the pair is ordered
						// so that x0 <= x1.
						int steep = ~dy >= ~dx ? 0 : 1;
						if (steep != 0)
						{
							int swapX = x0;
							int swapY = x1;
							x0 = y0;
							y0 = swapX;
							x1 = y1;
							y1 = swapY;
						}
						if (x0 > x1)
						{
							int swapA = x0;
							int swapB = y0;
							x0 = x1;
							x1 = swapA;
							y0 = y1;
							y1 = swapB;
						}

						int cx = y0;
						int span = -x0 + x1;
						int dyAbs = -y0 + y1;
						// Bresenham error term: it starts at -span/2, and each time it turns
						// positive the minor coordinate moves one step.
						int err = -span / 2;
						// span is at least 1 here, because the segment has length and the major
						// axis is the longer one. Over a segment the value climbs by about 2048;
						// for example, span 16 gives slope 128.
						int slope = 2048 / span;
						// offset is 1024 - (roll >> 2). A roll of 2048 gives 512, so the first
						// value is 1536 and the last of 16 steps is 1536 + 15 * 128 = 3456.
						int offset = -(NodeResolver.rollRandomInt((byte) -36, 4096, random) >> 1735072642) + 1024;
						if (~dyAbs > -1)
						{
							dyAbs = -dyAbs;
						}
						int stepY = y0 < y1 ? 1 : -1;
						int px = x0;
						int loopStart2;
						if (state != 0)
						{
							loopStart2 = 0;
						}
						else
						{
							loopStart2 = 1;
						}

						while (true)
						{
							if (loopStart2 != 0)
							{
								// px runs from x0 up to x1 - 1, so the end point itself is never
								// written.
								if (~x1 >= ~px)
								{
									break;
								}
								loopStart2 = 0;
							}
							else
							{
								int value = (px - x0) * slope + offset - -1024;
								// Coordinates are ANDed with the TextureSize masks before
								// indexing.
								int gx = px & TextureSize.widthMask;
								int gy = cx & TextureSize.heightMask;
								// For steep segments the indices are swapped back so each write
								// lands at the original x and y.
								if (steep != 0)
								{
									grid[gy][gx] = value;
									if (state != 0)
									{
										grid[gx][gy] = value;
									}
								}
								else
								{
									grid[gx][gy] = value;
								}

								err += dyAbs;
								if (err > 0)
								{
									cx -= -stepY;
									err += -span;
								}
								px++;
								loopStart2 = 1;
							}
						}
					}
					count++;
					loopStart = 1;
				}
			}
		}

		return result;
	}
	
	/**
	 * Reinitialises the tables through TrigTables2; an arg0 above -51 also calls
	 * releaseBuffers(18).
	 */
	final void finish(byte arg0)
	{
		clearCacheCalls++;
		TrigTables2.initTrigTables(0);

		if (arg0 > -51)
		{
			releaseBuffers(18);
		}
	}
	
	public TerrainShader2()
	{
		super(0, true);
	}
	
	/**
	 * bufferArray is always cleared; an arg0 of 118 or less also draws a fixed frame through
	 * drawShadedQuad.
	 */
	public static void releaseBuffers(int arg0)
	{
		bufferArray = null;
		if (arg0 <= 118)
		{
			drawShadedQuad(81, -117, 14, (byte) 3, 106, 74, 71);
		}
	}
	
	/**
	 * With client.flowFlag at zero, opcode arg1 sets one field: 0 seed (unsigned byte), 1
	 * maxIterations (unsigned short), 2 scale (unsigned byte), 3 offsetBase (unsigned short) and 4
	 * amplitude (unsigned short). Any other opcode reads nothing.
	 */
	final void decode(int arg0, int arg1, ByteStream arg2)
	{
		int state = client.flowFlag;
		readConfigCalls++;
		int type = arg1;
		done:
		{
			three:
			{
				two:
				{
					negTwo:
					{
						if (~type != -1)
						{
							if (~type == -2)
							{
								break negTwo;
							}
							if (type == 2)
							{
								break two;
							}
							if (type == 3)
							{
								break three;
							}
							if (type != 4)
							{
								break done;
							}
							if (state == 0)
							{
								this.amplitude = arg2.readUnsignedShort((byte) -115);
								break done;
							}
						}

						this.seed = arg2.readUnsignedByte((byte) -93);
						if (state == 0)
						{
							break done;
						}
					}

					this.maxIterations = arg2.readUnsignedShort((byte) -127);
					if (state == 0)
					{
						break done;
					}
				}

				this.scale = arg2.readUnsignedByte((byte) -115);
				if (state == 0)
				{
					break done;
				}
			}
			this.offsetBase = arg2.readUnsignedShort((byte) -128);
			if (state != 0)
			{
				this.amplitude = arg2.readUnsignedShort((byte) -115);
			}
		}

		// Any arg0 other than 4095 also triggers a drawShadedQuad call.
		if (arg0 != 4095)
		{
			drawShadedQuad(12, -8, -49, (byte) 124, -79, -88, -93);
		}
	}

	// Fills the top, bottom and side bands of a rectangular frame in the scanline rows.
	static final void drawShadedQuad(int arg0, int arg1, int arg2, byte arg3, int arg4, int arg5, int arg6)
	{
		// Example with arg4 10, arg0 50 and arg5 3: the top band covers rows 10-12, the bottom
		// band rows 48-50, and the side bands rows 13-47. The side bands span arg1..arg1+3 and
		// arg2-3..arg2, all after ByteSprite.clamp.
		int state = client.flowFlag;
		drawShadedQuadCalls++;
		// Every edge is clamped to the raster clip rectangle by ByteSprite.clamp before any row is
		// touched.
		int yStart = ByteSprite.clamp(arg4, RasterState.clipTop, RasterState.clipBottom, 16);
		int yMid = ByteSprite.clamp(arg0, RasterState.clipTop, RasterState.clipBottom, 16);
		int xLeft = ByteSprite.clamp(arg1, RasterState.clipLeft, RasterState.clipRight, 16);
		int xRight = ByteSprite.clamp(arg2, RasterState.clipLeft, RasterState.clipRight, 16);
		int yEnd = ByteSprite.clamp(arg4 + arg5, RasterState.clipTop, RasterState.clipBottom, 16);
		int yMin = ByteSprite.clamp(-arg5 + arg0, RasterState.clipTop, RasterState.clipBottom, 16);
		int row = yStart;
		int firstRow;
		// An arg3 of -43 or more first calls releaseBuffers(61).
		if (arg3 >= -43)
		{
			releaseBuffers(61);
			if (state != 0)
			{
				firstRow = 0;
			}
			else
			{
				firstRow = 1;
			}
		}
		else
		{
			firstRow = 1;
		}
		while (true)
		{
			if (firstRow != 0)
			{
				// Top band: rows[yStart] through rows[yEnd - 1] are filled across the full clamped
				// width.
				if (~yEnd >= ~row)
				{
					int col = yMid;
					int inner;
					if (state != 0)
					{
						inner = 0;
					}
					else
					{
						inner = 1;
					}
					while (true)
					{
						if (inner != 0)
						{
							// Bottom band: rows are filled from rows[yMid] down to rows[yMin + 1]
							// before the side bands start.
							if (col <= yMin)
							{
								// The side bands are arg5 wide on each side and are filled from
								// yEnd through yMin.
								int xMidLeft = ByteSprite.clamp(arg1 - -arg5, RasterState.clipLeft, RasterState.clipRight, 16);
								int xMidRight = ByteSprite.clamp(-arg5 + arg2, RasterState.clipLeft, RasterState.clipRight, 16);
								int scanY = yEnd;
								int scanning;
								if (state != 0)
								{
									scanning = 0;
								}
								else
								{
									scanning = 1;
								}
								while (true)
								{
									if (scanning != 0)
									{
										if (yMin < scanY)
										{
											return;
										}
										scanning = 0;
										continue;
									}
									int[] line = RasterState.rows[scanY];
									AbstractPacketCodec.fillArray(xMidLeft, xLeft, false, arg6, line);
									AbstractPacketCodec.fillArray(xRight, xMidRight, false, arg6, line);
									scanY++;
									scanning = 1;
								}
							}
							inner = 0;
							continue;
						}
						AbstractPacketCodec.fillArray(xRight, xLeft, false, arg6, RasterState.rows[col]);
						col--;
						inner = 1;
					}
				}
				firstRow = 0;
				continue;
			}
			AbstractPacketCodec.fillArray(xRight, xLeft, false, arg6, RasterState.rows[row]);
			row++;
			firstRow = 1;
		}
	}
}

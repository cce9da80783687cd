/*
 * Generates a procedural texture of stacked, randomly sized blocks whose values rise from zero at
 * their edges to a per-block peak in their interiors. decode fills the tuning fields from a
 * ByteStream by opcode. Most of those fields are fractions of the texture width or height in units
 * of 1/4096, because every product with them is shifted right by 12. When the row store is dirty,
 * sampleRow rebuilds every row with a Random seeded from the seed field. It lays blocks in
 * horizontal courses starting at row 0 and calls fillPlasma to paint each block and any gap
 * beneath it.
 */
import java.util.Random;

final class PlasmaTexture extends BaseTerrain {
	
	
	/**
	 * Bound of the random amount taken off each block's 4096 peak; 0 or less keeps every peak at
	 * exactly 4096.
	 */
	private int variance;
	private int seed = 0;
	private int threshold;
	/**
	 * Fraction, in 1/4096 units, of cellSize that may be randomly trimmed from a block's edge
	 * ramp.
	 */
	private int amplitude = 1024;
	private int midpoint;
	/**
	 * When non-zero, corner values take the smaller of the two edge ramps; when zero they take
	 * their product scaled back by 4096.
	 */
	private int smoothing;
	private int baseSize;
	/**
	 * Edge ramp width in pixels, set by sampleRow from spread before any block is filled.
	 */
	private int cellSize;
	private int maxSize = 2048;
	static int generateCount;
	static int readCount;
	static int resetCount;
	static int fillCount;
	private int spread;
	static int drawCount;

	// Stacks rows of random segments; each new segment rests on the tallest segment it overlaps in the row below
	final int[] sampleRow(byte salt, int index) {
		int flag = client.flowFlag;
		generateCount++;
		
		// The row is fetched before any rebuild and returned afterwards; the rebuild writes into
		// the arrays returned by getAll.
		int[] result = monoRows.getRow(index, (byte) 26);
		
		if (monoRows.dirty) {
			
			int[][] rows = monoRows.getAll(-95);
			
			int wrapShift = 0;
			int curOffset = 0;
			int prevOffset = 0;
			int runStart = 0;
			int scanIdx = 0;
			
			int moreRows = 1;
			int hasPrev = 1;
			int prevCount = 0;
			int nextCount = 0;
			
			// Segment lengths in pixels: shifting by 12 divides by 4096, so with width 256 the
			// defaults 1024 and 2048 give lengths from 64 up to 128.
			int minSeg = baseSize * TextureSize.width >> -1080391732; 
			int maxSeg = maxSize * TextureSize.width >> -90786100; 
			int minH = midpoint * TextureSize.height >> 1205072524; 
			// Block heights: with height 256, midpoint 409 and threshold 819 give 409*256>>12 = 25
			// and 819*256>>12 = 51.
			int maxH = TextureSize.height * threshold >> -937523284; 
			
			// The height range is too small to lay blocks, so the rows come back without being
			// rebuilt.
			if (maxH <= 1)
				return rows[index];
			
			// Width 256 with spread 1024 gives (256/8)*1024>>12 = 8 pixels of edge ramp.
			cellSize = (TextureSize.width / 8) * spread >> -686402036; 
			// Every segment but the last in a course is at least minSeg long, so this bounds how
			// many segments one course holds; with the numbers above, 256/64 + 1 = 5.
			int segCount = 1 + TextureSize.width / minSeg;
			
			// Each entry is {start column, end column, top row}; nextSegs collects the course
			// being laid and prevSegs holds the course beneath it.
			int[][] nextSegs = new int[segCount][3];
			int[][] prevSegs = new int[segCount][3];
			Random random = new Random(seed);
			
			while (true) {
				
				int segLen = minSeg + NodeResolver.rollRandomInt((byte) -36, -minSeg + maxSeg, random); 
				int segH = minH + NodeResolver.rollRandomInt((byte) 127, -minH + maxH, random); 
				int segEnd = runStart + segLen;
				
				if (segEnd > TextureSize.width) {
					segLen = TextureSize.width + -runStart;
					segEnd = TextureSize.width;
				}
				
				int prevTop;
				
				// Zero here means a previous course exists; blocks in the first course start at
				// row 0.
				if (hasPrev == 0) {
					
					int scanPrev = scanIdx;
					int[] seg = prevSegs[scanIdx];
					int skipped = 0;
					// wrapShift moves the segment end from this course's columns into those of the
					// course below, which was laid with a different random offset, and the result
					// is wrapped back into 0..width.
					int probeEnd = wrapShift + segEnd;
					
					if (~probeEnd > -1)
						probeEnd += TextureSize.width;
					
					if (~TextureSize.width > ~probeEnd)
						probeEnd -= TextureSize.width;
					
					// scanIdx already points at the lower segment under this segment's start, so
					// that segment's top is the first candidate base.
					prevTop = seg[2];
					
					// Walks forward to the lower segment containing the end column, wrapping past
					// the last one and counting the segments passed over.
					while (true) {
						int[] probe = prevSegs[scanPrev];
						if (~probe[0] >= ~probeEnd && ~probeEnd >= ~probe[1])
							break;
						skipped++;
						if (++scanPrev >= prevCount) {
							scanPrev = 0;
							if (flag != 0)
								break;
						}
					}
					
					// The new segment spans several lower segments, so it rests on the tallest and
					// each shorter one gets its gap filled up to that height.
					if (scanIdx != scanPrev) {
						
						int probeStart = wrapShift + runStart;
						
						if (probeStart < 0)
							probeStart += TextureSize.width;
						
						if (~probeStart < ~TextureSize.width)
							probeStart -= TextureSize.width;
						
						// With the flag set, a loop body runs once before its bound is checked
						int i = 1;
						for (boolean firstPass = flag != 0; firstPass || i <= skipped; firstPass = false) {
							prevTop = Math.max(prevTop, prevSegs[(i + scanIdx) % prevCount][2]);
							i++;
						}
						
						int m = 0;
						for (boolean firstPass = flag != 0; firstPass || m <= skipped; firstPass = false) {
							int[] seg3 = prevSegs[(m + scanIdx) % prevCount];
							int segTop2 = seg3[2];
							if (~segTop2 != ~prevTop) {
								int segLo = seg3[0];
								int segHi = seg3[1];
								int lo;
								int hi;
								// A start at or past the end means the span wraps around the right
								// edge, so only the piece of the lower segment on its own side of
								// the wrap is filled.
								if (probeStart >= probeEnd) {
									if (~segLo == -1 && flag == 0) {
										hi = Math.min(probeEnd, segHi);
										lo = 0;
									} else {
										lo = Math.max(probeStart, segLo);
										hi = TextureSize.width;
										if (flag != 0)
											hi = Math.min(probeEnd, segHi);
									}
								} else {
									lo = Math.max(probeStart, segLo);
									hi = Math.min(probeEnd, segHi);
								}
								
								// Fills the gap between a lower segment and the new base
								fillPlasma(rows, random, (byte) -110, segTop2, lo - -prevOffset, hi + -lo, -segTop2 + prevTop);
							}
							m++;
						}
					} 
					
					// The next segment begins where this one ended, so the search resumes from the
					// last lower segment this one overlapped.
					scanIdx = scanPrev;
					if (flag != 0) {
						prevTop = 0;
					}
				} else {
					prevTop = 0; 
				}
				
				// Clipping a block at the texture height leaves moreRows set, and any block that
				// fits clears it, so a course stops the loop only when all its blocks reached the
				// top.
				if (segH + prevTop > TextureSize.height) {
					segH = TextureSize.height + -prevTop;
				} else {
					moreRows = 0;
					if (flag != 0)
						segH = TextureSize.height + -prevTop;
				}
				
				// Not the last segment: record it, paint it shifted by the course offset, and lay
				// the next segment from its end.
				if (segEnd != TextureSize.width) {
					int[] seg = nextSegs[nextCount++];
					seg[2] = prevTop + segH;
					seg[0] = runStart;
					seg[1] = segEnd;
					fillPlasma(rows, random, (byte) -93, prevTop, runStart + curOffset, segLen, segH);
					runStart = segEnd;
					if (flag == 0) {
						continue;
					}
				}
				
				fillPlasma(rows, random, (byte) -123, prevTop, runStart - -curOffset, segLen, segH);
				
				// Every block in this course was clipped at the texture height, so the texture is
				// full.
				if (moreRows != 0)
					break;
				
				moreRows = 1;
				int[] seg = nextSegs[nextCount++];
				seg[2] = prevTop + segH;
				seg[0] = runStart;
				seg[1] = segEnd;
				
				// The two segment arrays swap roles, so no arrays are allocated per course.
				int[][] oldSegs = prevSegs;
				prevSegs = nextSegs;
				prevCount = nextCount;
				nextSegs = oldSegs;
				
				prevOffset = curOffset;
				nextCount = 0;
				// Each course gets a fresh random horizontal offset, which staggers the block
				// joints between courses.
				curOffset = NodeResolver.rollRandomInt((byte) 102, TextureSize.width, random);
				runStart = 0;
				wrapShift = curOffset - prevOffset;
				
				int wrapIdx = wrapShift;
				if (wrapIdx < 0)
					wrapIdx += TextureSize.width;
				
				scanIdx = 0;
				if (~wrapIdx < ~TextureSize.width)
					wrapIdx -= TextureSize.width;
				
				// Finds the lower segment containing the new course's column 0, which sets scanIdx
				// for the course's first segment.
				while (true) {
					int[] candidate = prevSegs[scanIdx];
					if (wrapIdx >= candidate[0] && candidate[1] >= wrapIdx)
						break;
					if (++scanIdx >= prevCount) {
						scanIdx = 0;
						if (flag != 0)
							break;
					}
				}
				
				hasPrev = 0;
				if (flag != 0)
					break;
			}
		}
		
		int unused = -112 % ((56 - salt) / 41);
		return result;
	}
	
	/**
	 * Defaults: the shortest segment is a quarter of the width, block heights run from about 0.1
	 * to 0.2 of the height, spread is 1024, and peaks drop by a roll bounded by 1024.
	 */
	public PlasmaTexture() {
		super(0, true);
		baseSize = 1024;
		midpoint = 409;
		threshold = 819;
		smoothing = 0;
		spread = 1024;
		variance = 1024;
	}
	
	final void decode(int marker, int opcode, ByteStream stream) {
		readCount++;
		if (marker != 4095)
			sampleRow((byte) -48, 100);
		// The ~i == -n tests mean i == n-1, so opcodes 0 to 8 set seed, baseSize, maxSize,
		// midpoint, threshold, spread, smoothing, amplitude and variance in that order; with a
		// zero flow flag, only opcodes 0 and 6 read a short.
		int i = opcode;
		if (~i == -1)
			seed = stream.readUnsignedShort((byte) -98);
		else if (i == 1)
			baseSize = stream.readUnsignedByte((byte) -128);
		else if (~i == -3)
			maxSize = stream.readUnsignedByte((byte) -113);
		else if (i == 3)
			midpoint = stream.readUnsignedByte((byte) -122);
		else if (~i == -5)
			threshold = stream.readUnsignedByte((byte) -123);
		else if (~i == -6)
			spread = stream.readUnsignedByte((byte) -120);
		else if (~i == -7)
			smoothing = stream.readUnsignedShort((byte) -107);
		else if (i == 7)
			amplitude = stream.readUnsignedByte((byte) -117);
		else if (i == 8) {
			if (client.flowFlag == 0)
				variance = stream.readUnsignedByte((byte) -113);
			else
				seed = stream.readUnsignedShort((byte) -98);
		}
	}
	
	final void finish(byte arg0) {
		resetCount++;
		if (arg0 > -51)
			fillPlasma(null, null, (byte) 68, 19, -2, 94, 96);
	}
	
	/**
	 * Draws only when arg0 is false and column arg3 lies within the clip's left and right bounds;
	 * both row ends go through ByteSprite.clamp with the clip top and bottom before
	 * GeometryUtil.fillColumn paints the column.
	 */
	static final void drawTile(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		if (!arg0) {
			drawCount++;
			if (~RasterState.clipLeft >= ~arg3 && ~RasterState.clipRight <= ~arg3) {
				arg2 = ByteSprite.clamp(arg2, RasterState.clipTop, RasterState.clipBottom, 16);
				arg1 = ByteSprite.clamp(arg1, RasterState.clipTop, RasterState.clipBottom, 16);
				GeometryUtil.fillColumn(arg1, arg2, arg4, (byte) 121, arg3);
			}
		}
	}
	static SizedHolder bufferCache = new SizedHolder(11, 2);
	static FaultSentinel rgbaFormat = new FaultSentinel(4);
	static TypeFactory pixelCache = new TypeFactory(74, 3);
	
	// Fills a block whose values ramp up from its edges over the cell size
	private final void fillPlasma(int[][] rows, Random random, byte salt, int rowOffset, int colOffset, int width, int height) {
		int flag = client.flowFlag;
		fillCount++;
		
		// Block peak: 4096 minus a roll bounded by variance, or exactly 4096 when variance is not
		// positive.
		int amp = variance > 0
				? 4096 + -NodeResolver.rollRandomInt((byte) -57, variance, random)
				: 4096;
		
		if (salt > -27)
			clearCaches((byte) -91);
		
		// Ramp width is cellSize less a random trim bounded by amplitude/4096 of it; with cellSize
		// 8 and amplitude 1024 the bound is 8*1024>>12 = 2.
		int scaled = cellSize * amplitude >> -1243306740;
		int reduced = cellSize - (~scaled >= -1 ? 0 : NodeResolver.rollRandomInt((byte) -31, scaled, random));
		
		// After a course offset is added, a start column can be up to one width past the right
		// edge, so one subtraction brings it back.
		if (colOffset >= TextureSize.width)
			colOffset -= TextureSize.width;
		
		// No ramp is left, so every pixel gets the flat peak, and a row is split in two when the
		// block runs past the right edge.
		if (reduced <= 0) {
			
			if (TextureSize.width < colOffset + width) {
				int span = TextureSize.width + -colOffset;
				int row = 0;
				for (boolean firstPass = flag != 0; firstPass || row < height; firstPass = false) {
					int[] line = rows[row + rowOffset];
					ArrayUtil2.fillRange(line, colOffset, span, amp);
					ArrayUtil2.fillRange(line, 0, -span + width, amp);
					row++;
				}
				return;
			}
			
			int span = 0;
			for (boolean firstPass = flag != 0; firstPass || span < height; firstPass = false) {
				ArrayUtil2.fillRange(rows[rowOffset + span], colOffset, width, amp);
				span++;
			}
			
			return;
		}
		
		if (height > 0 && width > 0) {
			
			// Ramp widths are capped at half the block so the two mirrored ramps never cross; rest
			// is the width of the flat middle between them.
			int halfW = width / 2;
			int halfH = height / 2;
			int clampX = ~reduced < ~halfW ? halfW : reduced;
			int clampY = reduced > halfH ? halfH : reduced;
			int baseX = colOffset + clampX;
			int rest = -(2 * clampX) + width;
			
			int rowIdx = 0;
			for (boolean firstRow = flag != 0; firstRow || rowIdx < height; firstRow = false) {
				
				int[] line = rows[rowOffset + rowIdx];
				rowDone: {
					// Rows within clampY of the block's first row ramp upward, and shade is that
					// row's vertical ramp value.
					if (rowIdx < clampY) {
						
						int shade = (amp * rowIdx) / clampY;
						
						edges: {
							// Each column pair is written from both block edges at once, with
							// indices masked by widthMask so they wrap around the texture.
							if (smoothing != 0) {
								
								int i = 0;
								for (boolean firstPass = flag != 0; firstPass || i < clampX; firstPass = false) {
									int ramp = amp * i / clampX;
									int tmp;
									if (ramp >= shade)
										tmp = shade;
									else
										tmp = ramp;
									
									line[ViewportUpdater.bitAnd(TextureSize.widthMask, i + colOffset)] = 
										line[ViewportUpdater.bitAnd(-1 + -i + colOffset - -width, TextureSize.widthMask)] = 
											tmp;
									i++;
								}
								if (flag == 0)
									break edges;
							}
							
							// Product form, for example with amp 4096 and clampX = clampY = 3: row
							// 1, column 1 gives shade 1365, ramp 1365 and 1365*1365>>12 = 454.
							int i = 0;
							for (boolean firstPass = flag != 0; firstPass || i < clampX; firstPass = false) {
								int ramp = (amp * i) / clampX;
								line[ViewportUpdater.bitAnd(colOffset + i, TextureSize.widthMask)] = 
									line[ViewportUpdater.bitAnd(TextureSize.widthMask, -1 + width + (-i + colOffset))] = 
										shade * ramp >> 1937239852;
								i++;
							}
						}
						
						// The flat middle crosses the right edge, so it is filled in two pieces.
						if (~TextureSize.width > ~(rest + baseX)) {
							int span = -baseX + TextureSize.width;
							ArrayUtil2.fillRange(line, baseX, span, shade);
							ArrayUtil2.fillRange(line, 0, -span + rest, shade);
							if (flag == 0)
								break rowDone;
						}
						
						ArrayUtil2.fillRange(line, baseX, rest, shade);
						if (flag == 0)
							break rowDone;
					}
					
					// shade is the distance from the block's last row; rows within clampY of it
					// ramp down, mirroring the top rows.
					int shade = height - (rowIdx - -1);
					if (~clampY < ~shade) {
						
						int i = ((amp * shade) / clampY);
						
						edges: {
							if (~smoothing == -1) {
								
								int col = 0;
								for (boolean firstPass = flag != 0; firstPass || col < clampX; firstPass = false) {
									int ramp = col * amp / clampX;
									line[ViewportUpdater.bitAnd(colOffset - -col, TextureSize.widthMask)] = 
										line[ViewportUpdater.bitAnd(TextureSize.widthMask, -1 + -col + (colOffset - -width))] = 
											ramp * i >> 47264076;
									col++;
								}
								if (flag == 0)
									break edges;
							}
							
							int col = 0;
							for (boolean firstPass = flag != 0; firstPass || col < clampX; firstPass = false) {
								int ramp = col * amp / clampX;
								int tmp;
								if (i > ramp)
									tmp = ramp;
								else
									tmp = i;
								
								line[ViewportUpdater.bitAnd(TextureSize.widthMask, col + colOffset)] = 
									line[ViewportUpdater.bitAnd(-1 + -col + colOffset + width, TextureSize.widthMask)] = 
										tmp;
								col++;
							}
						}
						
						if (~TextureSize.width <= ~(baseX + rest)) {
							ArrayUtil2.fillRange(line, baseX, rest, i);
							if (flag == 0)
								break rowDone;
						}
						
						int span = -baseX + TextureSize.width;
						ArrayUtil2.fillRange(line, baseX, span, i);
						ArrayUtil2.fillRange(line, 0, -span + rest, i);
						if (flag == 0)
							break rowDone;
					}
					
					// Middle rows get only the horizontal edge ramps, then the flat peak across
					// the middle.
					int col = 0;
					for (boolean firstPass = flag != 0; firstPass || col < clampX; firstPass = false) {
						line[ViewportUpdater.bitAnd(TextureSize.widthMask, col + colOffset)] = 
							line[ViewportUpdater.bitAnd(TextureSize.widthMask, -1 + -col + width + colOffset)] = 
								col * amp / clampX;
						col++;
					}
					
					if (~(baseX + rest) < ~TextureSize.width) {
						int span = -baseX + TextureSize.width;
						ArrayUtil2.fillRange(line, baseX, span, amp);
						ArrayUtil2.fillRange(line, 0, -span + rest, amp);
						if (flag == 0)
							break rowDone;
					}
					
					ArrayUtil2.fillRange(line, baseX, rest, amp);
				}
				
				rowIdx++;
			}
		}
	}
	
	/**
	 * Drops the three static caches declared above fillPlasma.
	 */
	public static void clearCaches(byte arg0) {
		rgbaFormat = null;
		int i = -94 / ((arg0 - 59) / 62);
		bufferCache = null;
		pixelCache = null;
	}
}

/**
 * Repeats an input texture as a grid of tiles. `scale` sets the number of tiles across, since the
 * cell width is `TextureSize.width / scale`, and `divisor` sets the number of tiles down. The mono
 * path and the colour path both read the row the caches give, and only when the cache marks it
 * dirty do they fetch the matching input row and fill every pixel. `decode` sets `scale` and
 * `divisor` from a stream, and `releaseTables` clears the static tables that the static block
 * builds.
 */
final class PixelSampler extends BaseTerrain {
	private int divisor;
	static LruCache bufferCache;
	private int scale = 4;
	static int readCallCount;
	static int sampleCallCount;
	static int[] bitMasks;
	static TypeFactory lookupTable;
	static int bCallCount;
	static int fCallCount;
	static GroupCache pendingQueue;
	static int staticACallCount;
	static int slot;
	static int initialMark = 1;
	
	static {
		lookupTable = new TypeFactory(36, 3);
		bufferCache = new LruCache(64);
		bitMasks = new int[] { 1, 2, 4, 8 };
		slot = 0;
	}
	
	// Tiles the input: every output pixel reads the input at its position inside the current cell.
	final int[] sampleRow(byte junk, int row) {
		int branchFlag = client.branchFlag;
		++bCallCount;
		int unused = 114 / ((junk - 56) / 41);
		// The cached row is returned unchanged unless `monoRows.dirty` says it must be refilled.
		int[] output = monoRows.getRow(row, (byte) 26);
		if(monoRows.dirty) {
			int cellWidth = TextureSize.width / this.scale;
			int cellHeight = TextureSize.height / this.divisor;
			int[] input;
			// This is true only when cellHeight is positive; a zero cell height falls back to
			// input row 0.
			if(~cellHeight < -1) {
				// The row's offset inside its cell is scaled back to a full-height input row. With
				// height 128 and divisor 4, cellHeight is 32, so row 40 reads input row 8*128/32 =
				// 32.
				input = this.getMonoInput(0, -1090477337, row % cellHeight * TextureSize.height / cellHeight);
				if(branchFlag != 0) {
					input = this.getMonoInput(0, -1090477337, 0);
				}
			} else {
				input = this.getMonoInput(0, -1090477337, 0);
			}

			int x = 0;
			boolean checkBound;
			if(branchFlag != 0) {
				checkBound = false;
			} else {
				checkBound = true;
			}

			while(true) {
				if(!checkBound) {
					int column;
					// When cellWidth is zero or less, every pixel copies input[0].
					if(~cellWidth >= -1) {
						output[x] = input[0];
						if(branchFlag != 0) {
							column = x % cellWidth;
							output[x] = input[TextureSize.width * column / cellWidth];
						}
					} else {
						// With width 128 and scale 4, x = 40 gives column 8 and reads
						// input[128*8/32] = input[32].
						column = x % cellWidth;
						output[x] = input[TextureSize.width * column / cellWidth];
					}

					++x;
					checkBound = true;
					continue;
				}

				// This ends the loop once x reaches TextureSize.width.
				if(~TextureSize.width >= ~x) {
					return output;
				}

				checkBound = false;
			}
		}

		return output;
	}

	public PixelSampler() {
		super(1, false);
		this.divisor = 4;
	}

	/**
	 * Returns false when value is below -pendingState-1. Otherwise it returns false only when
	 * frameState equals HostMode.current and privilegeLevel is below 2.
	 */
	static final boolean isInRange(int value) {
		++fCallCount;
		if(value < ~FramePlaceholder.pendingState) {
			return false;
		} else {
			return WindowLocator.frameState == HostMode.current && ~Input2.privilegeLevel > -3?false:true;
		}
	}

	static final boolean hasFlags(int flags, int unused, byte check) {
		++staticACallCount;
		if(check != -121) {
			hasFlags(-1, 116, (byte) 112);
		}

		// Returns false only when neither bit 128 nor bit 256 is set in flags.
		if(~(flags & 384) == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Colour counterpart of sampleRow that fills the red, green and blue planes at the same tiled
	 * column.
	 */
	final int[][] sampleRows(int row, byte junk) {
		int branchFlag = client.branchFlag;
		++sampleCallCount;
		int[][] output = colorCache.getRows(true, row);
		int unused = 4 % ((junk - -32) / 47);
		if(colorCache.dirty) {
			int cellWidth = TextureSize.width / this.scale;
			int cellHeight = TextureSize.height / this.divisor;
			int[][] input;
			int sourceRow;
			if(~cellHeight >= -1) {
				input = this.getColorInput(0, 77, 0);
				if(branchFlag != 0) {
					sourceRow = row % cellHeight;
					input = this.getColorInput(0, 85, TextureSize.height * sourceRow / cellHeight);
				}
			} else {
				sourceRow = row % cellHeight;
				input = this.getColorInput(0, 85, TextureSize.height * sourceRow / cellHeight);
			}

			int[] inRed = input[0];
			int[] inGreen = input[1];
			int[] inBlue = input[2];
			int[] outRed = output[0];
			int[] outGreen = output[1];
			int[] outBlue = output[2];
			int x = 0;
			boolean checkBound;
			if(branchFlag != 0) {
				checkBound = false;
			} else {
				checkBound = true;
			}

			while(true) {
				if(!checkBound) {
					int column;
					// A zero cell width maps every pixel to column 0, so each output row holds one
					// colour.
					if(cellWidth > 0) {
						column = x % cellWidth * TextureSize.width / cellWidth;
						if(branchFlag != 0) {
							column = 0;
						}
					} else {
						column = 0;
					}

					outRed[x] = inRed[column];
					outGreen[x] = inGreen[column];
					outBlue[x] = inBlue[column];
					++x;
					checkBound = true;
					continue;
				}

				if(~TextureSize.width >= ~x) {
					return output;
				}

				checkBound = false;
			}
		} else {
			return output;
		}
	}

	public static void releaseTables(int check) {
		if(check != -2092) {
			hasFlags(-1, -56, (byte) -16);
		}

		// Nulls the static tables the static block builds, so later calls that use them will find
		// null.
		bitMasks = null;
		lookupTable = null;
		bufferCache = null;
		pendingQueue = null;
	}

	final void decode(int check, int opcode, ByteStream stream) {
		int branchFlag = client.branchFlag;
		int option = opcode;
		settings: {
			// Opcode 0 reads scale and opcode 1 reads divisor; any other opcode leaves both
			// unchanged.
			if(option != 0) {
				if(option != 1) {
					break settings;
				}

				if(branchFlag == 0) {
					this.divisor = stream.readUnsigned((byte) -75);
					break settings;
				}
			}

			this.scale = stream.readUnsigned((byte) -102);
			if(branchFlag != 0) {
				this.divisor = stream.readUnsigned((byte) -75);
			}
		}

		if(check != 4095) {
			lookupTable = null;
		}

		++readCallCount;
	}
}

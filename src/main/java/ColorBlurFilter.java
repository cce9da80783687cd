/**
 * Blurs a procedural texture with a separable box filter, working in fixed point with 16
 * fractional bits. decode reads the settings from a stream: key 0 sets the horizontal half-width
 * (strength), key 1 the vertical half-height (radius), and key 2 the base class's monochrome flag.
 * sampleRow blurs single-channel rows and sampleRows blurs the three colour channels, both in two
 * passes. First, every input row from input-radius to input+radius is averaged horizontally with a
 * running sum. Then each column of those rows is averaged. Work is done only when the cache
 * reports the entry dirty; otherwise the cached row is returned as is.
 */
final class ColorBlurFilter extends BaseTerrain {
	static NodeCollection buffer = new NodeCollection();
	static int pass2Count;
	static int pass1Count;
	static int resetCount;
	static int skipCount;
	static int sendCount;
	static int lastPass;
	/**
	 * Half-width of the horizontal window: each blurred sample averages 2*strength+1 source
	 * samples; decode key 0 sets it.
	 */
	private int strength = 1;
	static float[] scratch = new float[4];
	static int pixelCount;
	/**
	 * Half-height of the vertical window: 2*radius+1 horizontally blurred rows are averaged per
	 * output row; decode key 1 sets it.
	 */
	private int radius = 1;
	static int flag = 0;

	final void decode(int arg0, int arg1, ByteStream arg2) {
		int clientFlag = client.controlFlag;
	CHECK_1:
		{
			CHECK_2:
			{
				if (arg0 != 4095) {
					scratch = null;
				}
				int switchKey = arg1;
			LABEL_3:
				if (~switchKey != -1) {
					if (~switchKey == -2) {
						break CHECK_2;
					}
					if (switchKey != 2) {
						break CHECK_1;
					}
					if (clientFlag == 0) {
						// Only a byte of exactly 1 turns monochrome on; any other value turns it
						// off.
						super.monochrome = ~arg2.readUnsignedByte((byte) -122) == -2;
						break CHECK_1;
					}
					break LABEL_3;
				}
				strength = arg2.readUnsignedByte((byte) -66);
				if (clientFlag == 0) {
					break CHECK_1;
				}
			}
			radius = arg2.readUnsignedByte((byte) -91);
			if (clientFlag != 0)
				super.monochrome = ~arg2.readUnsignedByte((byte) -122) == -2;
		}
		skipCount++;
	}

	public static void release(int arg0) {
		// A value under 116 also stops the music through reset, since -84 passes its below -15
		// test.
		if (arg0 < 116) {
			reset(-84);
		}
		scratch = null;
		buffer = null;
	}

	static final void reset(int arg0) {
		if (arg0 < -15) {
			resetCount++;
			// Stops the music: the playing track fades out (ModelBuilder2.updateState) and the
			// queued one is dropped.
			MusicFadeSettings.step = 2;
			MusicQueue.next = null;
			MusicFader.state = 1;
		}
	}

	final int[] sampleRow(byte arg0, int input) {
		int clientFlag = client.controlFlag;
		pass1Count++;
		// The cached row is both the result and the buffer written below; its dirty flag decides
		// whether it is recomputed.
		int[] output = monoRows.getRow(input, (byte) 26);
		int divisor = -1 / ((56 - arg0) / 41);
		CHECK_1:
		if (monoRows.dirty) {
			// With radius 1 and strength 1, size is 3 and kernel and normalizer are both 65536/3 =
			// 21845; three samples of 255 sum to 765, and 765*21845 >> 16 gives 254, so truncation
			// can lose one unit.
			int size = radius - -radius + 1;
			int kernel = 65536 / size;
			int normalizer = 65536 / (strength + (strength + 1));
			// One horizontally blurred row per vertical tap; slot 0 holds row input-radius.
			int[][] convolutionTable = new int[size][];
			int startIndex = input + -radius;
			// while a flag is set the loop bound is tested before the next step
			boolean flag = clientFlag == 0;
		LABEL_3:
			while (true) {
				if (!flag) {
					// Row numbers outside the range are folded in by the height mask rather than
					// clamped.
					int[] sourceRow = getMonoInput(0, -1090477337, startIndex & TextureSize.heightMask);
					int[] convolutionRow = new int[TextureSize.width];
					int convolutionValue = 0;
					// Seeds the running sum with columns -strength..strength, the window centred
					// on column 0, with negative columns folded in by the width mask.
					int j = -strength;
					boolean innerFlag = clientFlag == 0;
					while (true) {
						if (innerFlag) {
							// ~strength > ~j means strength < j, so seeding stops once j passes
							// strength.
							if (~strength > ~j) {
								int order = 0;
								boolean orderFlag = clientFlag == 0;
								while (true) {
									if (orderFlag) {
										// ~width >= ~order means order >= width: the row is
										// complete, so it is stored in its tap slot and the next
										// source row is started.
										if (~TextureSize.width >= ~order) {
											convolutionTable[(startIndex - -radius) + -input] = convolutionRow;
											startIndex++;
											flag = true;
											continue LABEL_3;
										}
										orderFlag = false;
										continue;
									}
									// Writes the average for column order, then slides the window
									// right by one: the sample at order-strength leaves and the
									// one at order+1+strength enters, so each column costs two
									// reads whatever the strength. Java keeps only the low five
									// bits of the shift count, so this is a shift by 16.
									convolutionRow[order] = (normalizer * convolutionValue) >> -1404985328;
									int popByte = convolutionValue - sourceRow[TextureSize.widthMask & -strength + order++];
									int pushByte = TextureSize.widthMask & order - -strength;
									convolutionValue = popByte + sourceRow[pushByte];
									orderFlag = true;
								}
							}
							innerFlag = false;
							continue;
						}
						convolutionValue += sourceRow[j & TextureSize.widthMask];
						j++;
						innerFlag = true;
					}
				}
				// Once startIndex passes input+radius, all 2*radius+1 rows are filled and the
				// vertical pass runs; until then the loop computes another row.
				if (startIndex > radius + input) {
					int writeIndex = 0;
					boolean writeFlag = clientFlag == 0;
				LABEL_5:
					while (true) {
						if (!writeFlag) {
							int accumulator = 0;
							int rowIndex = 0;
							boolean rowFlag = clientFlag == 0;
							while (true) {
								if (rowFlag) {
									// ~rowIndex <= ~size means rowIndex >= size: the column sum
									// over every tap is done and is scaled by kernel, again with a
									// shift by 16.
									if (~rowIndex <= ~size) {
										output[writeIndex] = (accumulator * kernel) >> 1032692752;
										writeIndex++;
										writeFlag = true;
										continue LABEL_5;
									}
									rowFlag = false;
									continue;
								}
								accumulator += convolutionTable[rowIndex][writeIndex];
								rowIndex++;
								rowFlag = true;
							}
						}
						if (writeIndex >= TextureSize.width)
							break CHECK_1;
						writeFlag = false;
					}
				}
				flag = false;
			}
		}
		return output;
	}

	final int[][] sampleRows(int input, byte arg1) {
		int clientFlag = client.controlFlag;
		int divisor = 49
				/ ((arg1 - -32) / 47);
		pass2Count++;
		// Returns the three channel rows of the cache entry; they are overwritten only when the
		// entry is dirty.
		int[][] output = colorCache.getRows(true, input);
		CHECK_1:
		if (colorCache.dirty) {
			int size = 1 + radius + radius;
			int kernel = 65536 / size;
			int normalizer = 65536 / (strength + strength - -1);
			int[][][] convolutionGrid = new int[size][][];
			int startIndex = input + -radius;
			// while a flag is set the loop bound is tested before the next step
			boolean flag = clientFlag == 0;
		LABEL_3:
			while (true) {
				if (!flag) {
					int[][] rowChannels = getColorInput(0, 98,
							TextureSize.heightMask & startIndex);
					// The horizontally blurred channels 0, 1 and 2 of one source row, all advanced
					// with a shared window position.
					int[][] convolutionRow = new int[3][TextureSize.width];
					int accumR = 0;
					int accumG = 0;
					int accumB = 0;
					int[] srcR = rowChannels[0];
					int[] srcG = rowChannels[1];
					int[] srcB = rowChannels[2];
					int j = -strength;
					boolean innerFlag = clientFlag == 0;
					while (true) {
						if (innerFlag) {
							if (~strength > ~j) {
								int[] dstR = convolutionRow[0];
								int[] dstG = convolutionRow[1];
								int[] dstB = convolutionRow[2];
								int order = 0;
								boolean orderFlag = clientFlag == 0;
								while (true) {
									if (orderFlag) {
										if (~order <= ~TextureSize.width) {
											convolutionGrid[radius + (startIndex - input)] = convolutionRow;
											startIndex++;
											flag = true;
											continue LABEL_3;
										}
										orderFlag = false;
										continue;
									}
									// The same sliding window as sampleRow, run on all three
									// channels in step: write, drop column order-strength,
									// advance, then add column order+strength.
									dstR[order] = (accumR * normalizer) >> -963871216;
									dstG[order] = (accumG * normalizer) >> -551997232;
									dstB[order] = (accumB * normalizer) >> 440924240;
									int histIndex = TextureSize.widthMask & order - strength;
									order++;
									accumB -= srcB[histIndex];
									accumG -= srcG[histIndex];
									accumR -= srcR[histIndex];
									int searchIndex = TextureSize.widthMask & order - -strength;
									accumR += srcR[searchIndex];
									accumG += srcG[searchIndex];
									accumB += srcB[searchIndex];
									orderFlag = true;
								}
							}
							innerFlag = false;
							continue;
						}
						int idx = TextureSize.widthMask & j;
						accumG += srcG[idx];
						accumR += srcR[idx];
						accumB += srcB[idx];
						j++;
						innerFlag = true;
					}
				}
				// ~(radius+input) > ~startIndex means startIndex > radius+input, the same test as
				// in sampleRow for all taps being filled.
				if (~(radius + input) > ~startIndex) {
					int[] channel0 = output[0];
					int[] channel1 = output[1];
					int[] channel2 = output[2];
					int writeIndex = 0;
					boolean writeFlag = clientFlag == 0;
				LABEL_5:
					while (true) {
						if (!writeFlag) {
							int accum0 = 0;
							int accum1 = 0;
							int accum2 = 0;
							int rowIndex = 0;
							boolean rowFlag = clientFlag == 0;
							while (true) {
								if (rowFlag) {
									// Each output column is the kernel-scaled sum of that column
									// over all size taps, done separately for each channel.
									if (size <= rowIndex) {
										channel0[writeIndex] = (accum0 * kernel) >> -25055248;
										channel1[writeIndex] = (accum1 * kernel) >> -302313616;
										channel2[writeIndex] = (accum2 * kernel) >> 1505690032;
										writeIndex++;
										writeFlag = true;
										continue LABEL_5;
									}
									rowFlag = false;
									continue;
								}
								int[][] row = convolutionGrid[rowIndex];
								accum1 += row[1][writeIndex];
								accum0 += row[0][writeIndex];
								accum2 += row[2][writeIndex];
								rowIndex++;
								rowFlag = true;
							}
						}
						if (writeIndex >= TextureSize.width)
							break CHECK_1;
						writeFlag = false;
					}
				}
				flag = false;
			}
		}
		return output;
	}

	static final void enqueue(int arg0, int arg1) {
		sendCount++;
		// a script's change of the component: the server's queued change of that kind to it is dropped
		ClipBoundsY.cancel(arg0, arg1);
	}

	public ColorBlurFilter() {
		super(1, false);
	}
}

/**
 * Pairs a node holding one parsed field, typeId, with static raster helpers. readFields pulls
 * opcodes from a ByteStream until a zero and passes each to readField, which keeps only opcode 2's
 * unsigned short and reads no bytes for other opcodes. drawTriangle runs integer decision terms
 * for an outer and an inner ellipse and writes spans straight into RasterState.rows through
 * AbstractPacketCodec.fillArray. Call counters and shared caches sit in static fields that
 * clearStatics drops.
 */
final class TriangleRasterizer2 extends NodeLink {
	// The walk packet of a click on the minimap (ImageDecoder.writeOutput flag 1): short, byte, short; the files give no opcode, so it has a free one.
	static TypeFactory alternateMessage = new TypeFactory(35, 5);

	// Purpose: clear local references.
	public static void clearStatics(int arg0) {
		if (arg0 < 77) {
			intCache = null;
		}
		// Whatever arg0 is, intCache, tileKey and typeFactory all end up null.
		tileKey = null;
		intCache = null;
		typeFactory = null;
	}

	// Purpose: read an encoded field.
	private final void readField(int marker, int opcode, ByteStream stream) {
		// ~opcode equals -3 only for opcode 2, the single field this node stores.
		if (marker == ~opcode) {
			this.typeId = stream.readUnsignedShort((byte) -120);
		}

		++callCount;
	}

	// Fills the ring between an outer and an inner ellipse, row by row from the centre outwards.
	static final void drawTriangle(int size, int shift, int yStart, int centerX, int bufferIndex, int colorLeft, int colorRight, int offset) {
		boolean wh = client.controlFlag != 0;
		++drawCount;
		int xOffset = 0;
		int yRow = yStart;
		int xSpan = 0;
		// The outer ellipse has half-widths size across and yStart down; the inner one is offset
		// smaller on both axes.
		int dx = size - offset;
		int dy = -offset + yStart;
		int sizeSq = size * size;
		int yRowSq = yStart * yStart;
		int dxSq = dx * dx;
		int dySq = dy * dy;
		// Java keeps the low five bits of a shift count, so these six shifts double their value
		// and the four further down multiply by four.
		int twoYSq = yRowSq << -1827706495;
		int twoSizeSq = sizeSq << 63759649;
		int twoDySq = dySq << 1946401697;
		int twoDxSq = dxSq << 199103009;
		int twoY = yStart << 356962849;
		int twoDy = dy << -301646751;
		int outerErrorA = twoYSq + sizeSq * (-twoY + 1);
		int outerErrorB = yRowSq + -(twoSizeSq * (-1 + twoY));
		int innerErrorA = dxSq * (1 - twoDy) - -twoDySq;
		int innerErrorB = dySq - (twoDy - 1) * twoDxSq;
		int fourSizeSq = sizeSq << 690640546;
		int fourYSq = yRowSq << 1380179714;
		int fourDxSq = dxSq << -1320539262;
		int fourDySq = dySq << -1723946878;
		int outerStepA = twoYSq * 3;
		int outerStepB = twoSizeSq * (-3 + twoY);
		int innerStepA = 3 * twoDySq;
		int innerStepB = (twoDy - 3) * twoDxSq;
		// shift feeds only this division, which throws ArithmeticException unless shift is -45 or
		// lower or 19 or higher.
		int check = 15 / ((-13 - shift) / 32);
		int outerIncA = fourYSq;
		int outerDecB = (-1 + yStart) * fourSizeSq;
		int innerIncA = fourDySq;
		int innerDecB = fourDxSq * (-1 + dy);
		int[] line = RasterState.rows[bufferIndex];
		// The centre row is split: colorLeft across each ring band and colorRight across the inner
		// ellipse. With size 10 and offset 2, the inner half-width is 8.
		AbstractPacketCodec.fillArray(centerX - dx, centerX + -size, false, colorLeft, line);
		AbstractPacketCodec.fillArray(centerX - -dx, centerX + -dx, false, colorRight, line);
		AbstractPacketCodec.fillArray(size + centerX, centerX - -dx, false, colorLeft, line);
		boolean guard = !wh;

		while (true) {
			if (guard) {
				if (yRow <= 0) {
					return;
				}

				guard = false;
				continue;
			}

			// Rows farther from the centre than dy lie outside the inner ellipse and get one solid
			// colorLeft span.
			boolean inner = yRow > dy ? false : true;
			if (inner) {
				// While the decision term is negative, the inner half-width xSpan widens one
				// column at a time before the row step.
				if (innerErrorA < 0) {
					boolean innerGuard = !wh;

					while (true) {
						if (innerGuard) {
							if (~innerErrorA <= -1) {
								break;
							}

							innerGuard = false;
						} else {
							innerErrorB += innerIncA;
							innerErrorA += innerStepA;
							++xSpan;
							innerStepA += fourDySq;
							innerIncA += fourDySq;
							innerGuard = true;
						}
					}
				}

				if (~innerErrorB > -1) {
					innerErrorA += innerStepA;
					innerErrorB += innerIncA;
					++xSpan;
					innerStepA += fourDySq;
					innerIncA += fourDySq;
				}

				innerErrorA += -innerDecB;
				innerErrorB += -innerStepB;
				innerStepB -= fourDxSq;
				innerDecB -= fourDxSq;
			}

			// Same column stepping for the outer half-width xOffset.
			if (outerErrorA < 0) {
				boolean outerGuard = !wh;

				while (true) {
					if (outerGuard) {
						if (~outerErrorA <= -1) {
							break;
						}

						outerGuard = false;
					} else {
						outerErrorA += outerStepA;
						outerErrorB += outerIncA;
						outerStepA += fourYSq;
						++xOffset;
						outerIncA += fourYSq;
						outerGuard = true;
					}
				}
			}

			if (~outerErrorB > -1) {
				outerErrorA += outerStepA;
				outerErrorB += outerIncA;
				outerIncA += fourYSq;
				outerStepA += fourYSq;
				++xOffset;
			}

			outerErrorB += -outerStepB;
			outerErrorA += -outerDecB;
			outerDecB -= fourSizeSq;
			--yRow;
			outerStepB -= fourSizeSq;
			// Each pass paints the pair of rows yRow above and below bufferIndex. Rows therefore
			// come from the tips inward, ending with the centre row again when yRow reaches 0.
			int indexA = -yRow + bufferIndex;
			int indexB = bufferIndex + yRow;
			int rightX = xOffset + centerX;
			int leftX = -xOffset + centerX;

			if (inner) {
				int rightSpan = centerX - -xSpan;
				int leftSpan = -xSpan + centerX;
				AbstractPacketCodec.fillArray(leftSpan, leftX, false, colorLeft, RasterState.rows[indexA]);
				AbstractPacketCodec.fillArray(rightSpan, leftSpan, false, colorRight, RasterState.rows[indexA]);
				AbstractPacketCodec.fillArray(rightX, rightSpan, false, colorLeft, RasterState.rows[indexA]);
				AbstractPacketCodec.fillArray(leftSpan, leftX, false, colorLeft, RasterState.rows[indexB]);
				AbstractPacketCodec.fillArray(rightSpan, leftSpan, false, colorRight, RasterState.rows[indexB]);
				AbstractPacketCodec.fillArray(rightX, rightSpan, false, colorLeft, RasterState.rows[indexB]);
				// Inner rows continue here, so the solid fill below is applied only outside the
				// inner ellipse.
				if (!wh) {
					guard = true;
					continue;
				}
			}

			AbstractPacketCodec.fillArray(rightX, leftX, false, colorLeft, RasterState.rows[indexA]);
			AbstractPacketCodec.fillArray(rightX, leftX, false, colorLeft, RasterState.rows[indexB]);
			guard = true;
		}
	}

	/**
	 * The number of times {@link #readFields(int, ByteStream)} has been called.
	 */
	static int readCount;

	// Purpose: parse serialized fields until a zero opcode.
	final void readFields(int size, ByteStream stream) {
		boolean wh = client.controlFlag != 0;
		++readCount;
		do {
			int opcode = stream.readUnsignedByte((byte) -92);
			if (opcode == 0) {
				break;
			}

			this.readField(-3, opcode, stream);
		} while (!wh);

		// A size of 83 or less also drops the shared tileKey.
		if (size <= 83) {
			tileKey = null;
		}
	}

	public TriangleRasterizer2() {
	}
   /**
    * The number of times {@link #readField(int, int, ByteStream)} has been called.
    */
   static int callCount;
	/**
	 * Set only by opcode 2; stays 0 when the stream never carries it.
	 */
	int typeId = 0;

	static TypeFactory typeFactory = new TypeFactory(71, 18);

	/**
	 * The number of times {@link #drawTriangle(int, int, int, int, int, int, int, int)} has been called.
	 */
	static int drawCount;

 static IntCache intCache;

  static TileKey tileKey;

  static {
    intCache = new IntCache(4, -1);
    callCount = 0;
    tileKey = new TileKey(6, 0, 4, 2);
  }
}

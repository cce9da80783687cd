/**
 * Static raster helpers: hashIndex reduces an int to a bucket in 0..divisor-1, fillEllipse fills a
 * solid ellipse into RasterState.rows one horizontal span at a time through
 * AbstractPacketCodec.fillArray, and hasFlag reports LoadState.enabled. reset drops the static
 * caches and tables. The check arguments only trigger side effects or, in hashIndex, an early
 * return of 97.
 */
abstract class Rasterizer {

	static int[] scratch;
	static int fillCount;
	static IntCache cache = new IntCache(17, 8);
	static int hashCount;
	static GroupCache pending;
	static int flagCount;
	static int[] lookup = new int[2048];

	static final int hashIndex(int divisor, int check, int value) {
		if (check <= 37) {
			return 97;
		}
		hashCount++;
		// Shift counts use their low five bits, so these are >> 31 and >>> 31. For a negative
		// value, adding 1 before % and divisor - 1 after yields the floor modulus: value -5,
		// divisor 4 gives (-4 % 4) + 3 = 3; non-negative values give value % divisor. A divisor of
		// 0 throws ArithmeticException.
		return (-1 + divisor & value >> -431561793)
				+ ((value >>> 1100679903) + value) % divisor;
	}

	static final void fillEllipse(boolean clear, int centerX, int radiusX, int radiusY, int centerY,
			int colour) {
		int dbg = client.debug_mode;
		fillCount++;
		int dx = 0;
		int dy = radiusY;
		int rxSq = radiusX * radiusX;
		int rySq = radiusY * radiusY;
		// Each odd shift count masks to 1 or 2, giving rySq2 = 2ry², rxSq2 = 2rx², dy2 = 2ry,
		// rxSq4 = 4rx² and rySq4 = 4ry².
		int rySq2 = rySq << 743416161;
		int rxSq2 = rxSq << 1493135457;
		int dy2 = radiusY << -875070399;
		// errX and errY decide when dx grows as dy walks from radiusY down to 0; their increments
		// change by 4rx² or 4ry² per step, so the loop needs no multiplication.
		int errX = rySq2 + rxSq * (1 - dy2);
		int errY = rySq - (-1 + dy2) * rxSq2;
		int rxSq4 = rxSq << 1067269218;
		int rySq4 = rySq << 1207085602;
		int stepX = rySq2 * (3 + (dx << 305296193));
		int stepY = rxSq2 * (-3 + (dy << -1674346879));
		if (clear) {
			cache = null;
		}
		int stepErrY = rySq4 * (1 + dx);
		// The middle row spans centerX - radiusX to centerX + radiusX; rows are indexed without
		// clipping, so centerY ± radiusY must lie within RasterState.rows.
		AbstractPacketCodec.fillArray(centerX + radiusX, -radiusX + centerX, clear, colour, RasterState.rows[centerY]);
		int stepErrX = rxSq4 * (-1 + dy);
		// a non-zero debug_mode draws one step before testing the remaining height
		boolean checkRows = dbg == 0;
		while (!checkRows || dy > 0) {
			checkRows = true;
			// Widen dx while the error stays negative, then decide on one more step before moving
			// a row inward.
			while (errX < 0) {
				errX += stepX;
				errY += stepErrY;
				stepX += rySq4;
				dx++;
				stepErrY += rySq4;
			}
			if (errY < 0) {
				errX += stepX;
				errY += stepErrY;
				stepErrY += rySq4;
				dx++;
				stepX += rySq4;
			}
			errX -= stepErrX;
			errY -= stepY;
			dy--;
			stepErrX -= rxSq4;
			stepY -= rxSq4;
			// Both rows mirror each other around centerY with the same span; the last pass, at dy
			// 0, refills the middle row.
			int rowAbove = -dy + centerY;
			int rowBelow = centerY - -dy;
			int right = dx + centerX;
			int left = -dx + centerX;
			AbstractPacketCodec.fillArray(right, left, false, colour, RasterState.rows[rowAbove]);
			AbstractPacketCodec.fillArray(right, left, false, colour, RasterState.rows[rowBelow]);
		}
	}

	static final boolean hasFlag(byte check) {
		if (check > -103) {
			pending = null;
		}
		flagCount++;
		return LoadState.enabled;
	}

	public Rasterizer() {
	}

	public static void reset(int check) {
		pending = null;
		lookup = null;
		cache = null;
		if (check != 3) {
			lookup = null;
		}
		scratch = null;
	}

}

/**
 * Fills triangles into a byte grid one row at a time, and holds a few static helpers for menu
 * entries, colour shading and entity lookup. The constructor allocates width*height bytes,
 * hasCapacity checks whether a size still fits that array, and clearPixels zeroes it. setBounds
 * must run before fillTriangle, because fillTriangle turns each row number into a byte offset by
 * multiplying by stride. The static counters are only incremented by the methods here.
 */
final class TriangleRasterizer extends RenderNode {

	static int findCalls;
	int stride;
	static int setupCalls;
	int originY;
	int spanHeight;
	static int shadeCalls;
	static int clearCalls;
	/**
	 * Row-major grid of width*height bytes made by the constructor; fillTriangle addresses rows as
	 * multiples of stride within it.
	 */
	byte[] pixels;
	static int occupyCalls;
	static IntCache buffer = new IntCache(89, 8);
	int originX;
	static int fillCalls;
	static int fitCalls;

	/**
	 * Returns false unless a menu is open and the packed id names a loaded definition. It then
	 * searches MenuEntries.pool for a matching entry, either directly by value and modelKey or
	 * through chains of linked definitions.
	 */
	static final boolean isOccupied(int nodeType, boolean buffered, int packed) {
		boolean flowFlag = (client.controlFlag != 0);
		occupyCalls++;
		if (!MenuFlags.menuOpen) {
			return false;
		}
		// Java masks the shift count to its low five bits, so this is a shift of 16: group is the
		// high half and index the low 16 bits; 0x00030005 gives group 3, index 5.
		int group = packed >> -798014864;
		int index = 65535 & packed;

		if (ModelBuilder.modelData[group] == null || ModelBuilder.modelData[group][index] == null) {
			return false;
		}

		if (!buffered) {
			buffer = null;
		}

		ObjectDefinition def = ModelBuilder.modelData[group][index];
		// ~def.flags != -1 means flags is nonzero; in that case, or when nodeType is not -1, only
		// an entry whose value equals nodeType and whose weight equals the modelKey can match.
		if (nodeType != -1 || ~def.flags != -1) {
			ChatRecord entry = (ChatRecord) MenuEntries.pool.first((byte) 48);
			for (boolean skipCheck = flowFlag; skipCheck || (entry != null); entry = (ChatRecord) MenuEntries.pool.next(-20740)) {
				skipCheck = false;
				// Written with ~, the accepted levels are 48, 1009, 4, 22 and 5.
				if (entry.value == nodeType && ~entry.weight == ~def.modelKey && (~entry.level == -49 || (1009 == entry.level) || ~entry.level == -5 || entry.level == 22 || entry.level == 5)) {
					return true;
				}
			}

			if (!flowFlag) {
				return false;
			}
		}

		ChatRecord entry = (ChatRecord) MenuEntries.pool.first((byte) 50);
		for (boolean skipCheck = flowFlag; skipCheck || (entry != null); entry = (ChatRecord) MenuEntries.pool.next(-20740)) {
			skipCheck = false;
			// Same five levels as above; here any such entry counts, whatever its value, when one
			// of its linked definitions shares this definition's modelKey.
			if (~entry.level == -49 || 1009 == entry.level || entry.level == 4 || entry.level == 22 || ~entry.level == -6) {
				ObjectDefinition linked = ComponentLookup.find(entry.weight, (byte) 71);
				// Walks the chain from the definition found for entry.weight, each step given by
				// findLinkedDefinition, until it yields null.
				for (boolean skipLinkCheck = flowFlag; skipLinkCheck || (null != linked); linked = ColorTable2.findLinkedDefinition(0, linked)) {
					skipLinkCheck = false;
					if (def.modelKey == linked.modelKey) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static void clearBuffer(boolean check) {
		buffer = null;
		if (!check) {
			adjustShade(17, 52, 65);
		}

	}

	/**
	 * Scales the low seven bits of colour by intensity and keeps every other bit of colour.
	 */
	static final int adjustShade(int intensity, int colour, int check) {
		shadeCalls++;
		if (check > -104) {
			adjustShade(103, 127, 63);
		}
		// The shift count reduces to 7, so this is intensity*(colour&127)/128; intensity 64 with
		// colour 0x1234 (low bits 52) gives 26.
		intensity = (intensity * (colour & 127) >> 1165734311);
		// Clamps the scaled value to 2..126; when client.controlFlag is nonzero an overflow above
		// 126 is set to 2 instead.
		if (intensity < 2) {
			intensity = 2;
		} else if (intensity > 126) {
			intensity = 126;
			if (client.controlFlag != 0) {
				intensity = 2;
			}
		}

		// 0xff80 keeps bits 7 to 15 of colour, so 0x1234 with 26 returns 0x121A.
		return intensity + (0xff80 & colour);
	}

	// TileRenderer3's names for hasCapacity, clearPixels and setBounds.
	final boolean hasSize(int check, int width, int height) {
		return hasCapacity(check, width, height);
	}

	final void clear(int check) {
		clearPixels(check);
	}

	final void setArea(int check, int top, int left, int bottom, int right) {
		setBounds(check, top, left, bottom, right);
	}

	/**
	 * Only check 126 is answered; 10x10 fits a 100-byte grid, 10x11 does not.
	 */
	final boolean hasCapacity(int check, int width, int height) {
		if (check == 126) {
			++fitCalls;
			// ~a < ~b is a > b, so the result is true exactly when width*height <= pixels.length.
			return ~(width * height) < ~pixels.length ? false : true;
		} else {
			return false;
		}
	}

	final void clearPixels(int check) {
		boolean flowFlag = (client.controlFlag != 0);
		if (check != -2254) {
			pixels = null;
		}

		++clearCalls;
		int index = -1;
		// index is pre-incremented from -1, so an eight-byte pass runs only while index+8 stays
		// inside the array; for 20 bytes it writes 0..15, and the second loop writes 16..19.
		int limit = pixels.length - 8;
		// cleared eight bytes at a time, then the remainder one by one
		for (boolean skipCheck = flowFlag; skipCheck || index < limit; ) {
			skipCheck = false;
			pixels[++index] = 0;
			pixels[++index] = 0;
			pixels[++index] = 0;
			pixels[++index] = 0;
			pixels[++index] = 0;
			pixels[++index] = 0;
			pixels[++index] = 0;
			pixels[++index] = 0;
		}

		// For arrays under nine bytes the first loop never runs and this loop clears everything;
		// an empty array is left untouched.
		for (boolean skipCheck = flowFlag; skipCheck || index < pixels.length - 1; ) {
			skipCheck = false;
			pixels[++index] = 0;
		}

	}

	/**
	 * Records the origin and sizes of a rectangle; stride becomes the row width fillTriangle uses
	 * for offsets.
	 */
	final void setBounds(int check, int top, int left, int bottom, int right) {
		originY = top;
		if (check != 3694) {
			originY = 20;
		}
		++setupCalls;
		originX = left;
		spanHeight = bottom - top;
		stride = right - left;
	}

	/**
	 * Sorts the three vertices by y, walks the two edges out of the top vertex in 16.16 fixed
	 * point and, for each row, passes a row offset and two edge x values to ChatHandler.fillRun.
	 */
	final void fillTriangle(int y2, int x1, int x2, int x3, int y3, int y1, int check) {
		boolean flowFlag = (client.controlFlag != 0);
		++fillCalls;
		// edge slopes in 16.16 fixed point
		int slope12 = 0;
		if (~y1 != ~y2) {
			// dx/dy scaled by 65536: from (0,0) to (10,10) gives 65536, one pixel per row; a flat
			// edge keeps slope 0 to avoid dividing by zero.
			slope12 = (-x1 + x2 << -1159435536) / (y2 - y1);
		}
		if (check != -22653) {
			findSmallestAt(45, -17, -39, -60);
		}

		int slope23 = 0;
		if (y3 != y2) {
			slope23 = (x3 - x2 << 1939962672) / (-y2 + y3);
		}
		int slope31 = 0;
		if (y1 != y3) {
			slope31 = (x1 + -x3 << 1086925328) / (y1 + -y3);
		}

		// ~a <= ~b is a >= b, so this branch handles y1 as the top vertex; the next test decides
		// whether y2 or y3 is the middle one.
		if (~y2 <= ~y1 && ~y3 <= ~y1) {
			if (~y3 < ~y2) {
				// The top x is shifted into 16.16 and copied into a second accumulator, one for
				// each edge leaving the top vertex; vertex 3's own x is not needed because its
				// edge is tracked from vertex 1.
				x3 = x1 <<= -1619728848;
				// Rows above zero are skipped by advancing both edges: y1 = -4 with slope 65536
				// moves x by four pixels and starts at row 0.
				if (y1 < 0) {
					x3 -= y1 * slope31;
					x1 -= slope12 * y1;
					y1 = 0;
				}

				x2 <<= 2121319568;
				if (y2 < 0) {
					x2 -= slope23 * y2;
					y2 = 0;
				}

				// Picks the edge with the larger x; for a flat top, the edge with the larger slope
				// toward the shared bottom vertex starts on the left.
				if (~y2 != ~y1 && ~slope31 > ~slope12 || ~y1 == ~y2 && ~slope31 < ~slope23) {
					// Turns the vertex rows into row counts: top to middle, then middle to bottom,
					// excluding the bottom vertex's row; y1 becomes the byte offset of the first
					// row, for example row 3 with stride 100 gives 300.
					y3 -= y2;
					y2 -= y1;
					y1 *= stride;

					for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
						skipCheck = false;
						// In every branch the edge with the larger x is passed before pixels and
						// the one with the smaller x after it; >>16 drops the fraction.
						ChatHandler.fillRun(y1, x1 >> 1496135440, pixels, 0, x3 >> -1140938512, (byte) 58);
						y1 += stride;
						x3 += slope31;
						x1 += slope12;
					}

					for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
						skipCheck = false;
						ChatHandler.fillRun(y1, x2 >> 172447504, pixels, 0, x3 >> -557784112, (byte) 58);
						y1 += stride;
						x2 += slope23;
						x3 += slope31;
					}

					return;
				}

				y3 -= y2;
				y2 -= y1;
				y1 *= stride;

				for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y1, x3 >> 946199440, pixels, 0, x1 >> -1817135408, (byte) 58);
					x1 += slope12;
					x3 += slope31;
					y1 += stride;
				}

				for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y1, x3 >> -1468318576, pixels, 0, x2 >> 206949648, (byte) 58);
					x2 += slope23;
					y1 += stride;
					x3 += slope31;
				}

				return;
			}

			x2 = x1 <<= -1492312016;
			if (~y1 > -1) {
				x1 -= slope12 * y1;
				x2 -= slope31 * y1;
				y1 = 0;
			}

			x3 <<= -72489968;
			if (~y3 > -1) {
				x3 -= y3 * slope23;
				y3 = 0;
			}

			if (~y3 != ~y1 && slope12 > slope31 || ~y1 == ~y3 && ~slope23 < ~slope12) {
				y2 -= y3;
				y3 -= y1;
				y1 = stride * y1;

				for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y1, x1 >> 1506737520, pixels, 0, x2 >> -1934274864, (byte) 58);
					x2 += slope31;
					y1 += stride;
					x1 += slope12;
				}

				for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y1, x1 >> 997834160, pixels, 0, x3 >> 746583920, (byte) 58);
					x1 += slope12;
					y1 += stride;
					x3 += slope23;
				}

				return;
			}

			y2 -= y3;
			y3 -= y1;
			y1 *= stride;

			for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y1, x2 >> 360976272, pixels, 0, x1 >> 664103472, (byte) 58);
				x1 += slope12;
				x2 += slope31;
				y1 += stride;
			}

			for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y1, x3 >> -1982607056, pixels, 0, x1 >> 998180176, (byte) 58);
				x1 += slope12;
				y1 += stride;
				x3 += slope23;
			}

			return;
		}

		// Here y2 is the top vertex; if y1 lies below y3, y3 is the middle vertex, otherwise y1
		// is.
		if (~y3 <= ~y2) {
			if (~y1 < ~y3) {
				x1 = x2 <<= -313599536;
				x3 <<= -220307920;
				if (y2 < 0) {
					x1 -= slope12 * y2;
					x2 -= slope23 * y2;
					y2 = 0;
				}

				if (y3 < 0) {
					x3 -= slope31 * y3;
					y3 = 0;
				}

				if (~y2 != ~y3 && ~slope23 < ~slope12 || ~y2 == ~y3 && ~slope12 < ~slope31) {
					y1 -= y3;
					y3 -= y2;
					y2 = stride * y2;

					for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
						skipCheck = false;
						ChatHandler.fillRun(y2, x2 >> -634427120, pixels, 0, x1 >> 1250373008, (byte) 58);
						x2 += slope23;
						x1 += slope12;
						y2 += stride;
					}

					for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
						skipCheck = false;
						ChatHandler.fillRun(y2, x3 >> -2094482128, pixels, 0, x1 >> 1830736336, (byte) 58);
						y2 += stride;
						x1 += slope12;
						x3 += slope31;
					}

					return;
				}

				y1 -= y3;
				y3 -= y2;
				y2 = stride * y2;

				for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y2, x1 >> 1397443408, pixels, 0, x2 >> 1232285680, (byte) 58);
					y2 += stride;
					x1 += slope12;
					x2 += slope23;
				}

				for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y2, x1 >> 1889816528, pixels, 0, x3 >> -1932737552, (byte) 58);
					x1 += slope12;
					x3 += slope31;
					y2 += stride;
				}

				return;
			}

			x3 = x2 <<= -179822768;
			if (~y2 > -1) {
				x2 -= y2 * slope23;
				x3 -= y2 * slope12;
				y2 = 0;
			}

			x1 <<= 433457104;
			if (y1 < 0) {
				x1 -= y1 * slope31;
				y1 = 0;
			}

			if (~slope12 > ~slope23) {
				y3 -= y1;
				y1 -= y2;
				y2 *= stride;

				for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y2, x2 >> 1088413072, pixels, 0, x3 >> -1227508112, (byte) 58);
					x2 += slope23;
					y2 += stride;
					x3 += slope12;
				}

				for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y2, x2 >> 1918967024, pixels, 0, x1 >> -59278960, (byte) 58);
					y2 += stride;
					x2 += slope23;
					x1 += slope31;
				}

				return;
			}

			y3 -= y1;
			y1 -= y2;
			y2 *= stride;

			for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y2, x3 >> -402868016, pixels, 0, x2 >> 1726025552, (byte) 58);
				x3 += slope12;
				y2 += stride;
				x2 += slope23;
			}

			for (boolean skipCheck = flowFlag; skipCheck || --y3 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y2, x1 >> -710777872, pixels, 0, x2 >> 286299696, (byte) 58);
				x1 += slope31;
				y2 += stride;
				x2 += slope23;
			}

			return;
		}

		// Here y3 is the top vertex; y1 is the middle vertex when y2 lies below it.
		if (y2 > y1) {
			x2 = x3 <<= 1288095408;
			x1 <<= 1413362992;
			if (y3 < 0) {
				x3 -= y3 * slope31;
				x2 -= y3 * slope23;
				y3 = 0;
			}

			if (y1 < 0) {
				x1 -= y1 * slope12;
				y1 = 0;
			}

			if (~slope23 > ~slope31) {
				y2 -= y1;
				y1 -= y3;
				y3 = stride * y3;

				for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y3, x3 >> -1580432912, pixels, 0, x2 >> 394030448, (byte) 58);
					y3 += stride;
					x3 += slope31;
					x2 += slope23;
				}

				for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
					skipCheck = false;
					ChatHandler.fillRun(y3, x1 >> 1345997584, pixels, 0, x2 >> -337641552, (byte) 58);
					x2 += slope23;
					x1 += slope12;
					y3 += stride;
				}

				return;
			}

			y2 -= y1;
			y1 -= y3;
			y3 = stride * y3;

			for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y3, x2 >> -1116528432, pixels, 0, x3 >> 200180368, (byte) 58);
				y3 += stride;
				x2 += slope23;
				x3 += slope31;
			}

			for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y3, x2 >> 1579787856, pixels, 0, x1 >> -486459760, (byte) 58);
				y3 += stride;
				x1 += slope12;
				x2 += slope23;
			}

			return;
		}

		// The same pattern with y3 on top and y2 in the middle: x1 and x3 follow edges 3-2 and
		// 3-1, and x2 later continues along edge 2-1.
		x1 = x3 <<= -504991024;
		if (~y3 > -1) {
			x1 -= y3 * slope23;
			x3 -= y3 * slope31;
			y3 = 0;
		}

		x2 <<= 1690420432;
		if (y2 < 0) {
			x2 -= y2 * slope12;
			y2 = 0;
		}

		if (~slope31 < ~slope23) {
			y1 -= y2;
			y2 -= y3;
			y3 = stride * y3;

			for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y3, x3 >> -742658384, pixels, 0, x1 >> 397520048, (byte) 58);
				x3 += slope31;
				x1 += slope23;
				y3 += stride;
			}

			for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
				skipCheck = false;
				ChatHandler.fillRun(y3, x3 >> 1339993776, pixels, 0, x2 >> 1404892816, (byte) 58);
				x3 += slope31;
				y3 += stride;
				x2 += slope12;
			}

			return;
		}

		y1 -= y2;
		y2 -= y3;
		y3 = stride * y3;

		for (boolean skipCheck = flowFlag; skipCheck || --y2 >= 0; ) {
			skipCheck = false;
			ChatHandler.fillRun(y3, x1 >> 1102472336, pixels, 0, x3 >> 1157120976, (byte) 58);
			x3 += slope31;
			x1 += slope23;
			y3 += stride;
		}

		for (boolean skipCheck = flowFlag; skipCheck || --y1 >= 0; ) {
			skipCheck = false;
			ChatHandler.fillRun(y3, x2 >> -1238031600, pixels, 0, x3 >> -404349680, (byte) 58);
			y3 += stride;
			x2 += slope12;
			x3 += slope31;
		}
	}

	/**
	 * Scans the entity chain of tile (x, y) on plane and returns the MobileEntity whose span
	 * covers that tile and gives the largest area, keeping the first one on a tie; returns null
	 * for an empty tile or when none covers it.
	 */
	static final MobileEntity findSmallestAt(int x, int plane, int guard, int y) {
		findCalls++;
		ChainNode tile = ValueResolver.levelData[plane][x][y];
		if (tile == null) {
			return null;
		}
		MobileEntity best = null;
		int bestArea = -1;
		for (LinkedNode link = tile.chainHead; link != null; link = link.next) {
			AnimationFrame entity = link.entity;
			if (entity instanceof MobileEntity) {
				MobileEntity mobile = (MobileEntity) entity;
				// The half-extent is 256 per unit of size past one, plus 252; size 1 gives 252.
				int radius = 256 * (-1 + mobile.getSize(-25747)) - -252;
				// The shift counts in these four lines reduce to 9: colorValue 1000 with radius
				// 252 gives minX 748>>9 = 1 and maxX 1252>>9 = 2.
				int minX = mobile.colorValue + -radius >> 350297673;
				int minY = mobile.frameIndex - radius >> -684910871;
				int maxX = mobile.colorValue - -radius >> 1013475625;
				int maxY = mobile.frameIndex - -radius >> -737738295;
				if (~x <= ~minX && minY <= y && x <= maxX && maxY >= y) {
					// tiles covered from (x, y) to the entity's far corner
					int area = (-y + (1 + maxY)) * (-x + (maxX + 1));
					// ~a < ~b is a > b; bestArea starts at -1, so the first covering entity is
					// always taken.
					if (~area < ~bestArea) {
						best = mobile;
						bestArea = area;
					}
				}
			}
		}
		int quotient = -41 / ((guard - 61) / 59);
		return best;
	}

	/**
	 * The grid is sized width*height here and never grows; hasCapacity tells whether a new size
	 * still fits.
	 */
	TriangleRasterizer(RenderContext2 context, int width, int height) {
		pixels = new byte[width * height];
	}

}

/**
 * Derives per-pixel normal vectors from a height input and writes them into three colour rows,
 * with the height scale and output encoding read from a settings stream. decode sets strength and
 * remap, which otherwise stay at 4096 and true, so it must run before sampleRows for stored
 * settings to apply. The static helpers are separate tools: polling a request queue, checking
 * definition flag bits, building fixed triangle and half masks, and deriving two size values for a
 * definition. Each static method bumps its own call counter. The static cache can be dropped to
 * null by both nextRequest and clearCaches.
 */
final class TerrainShader extends BaseTerrain {
	/** Projection centre y of the scene (LinkedNode3.setDisplayParams), for picking (MenuManager.addMenuEntries). */
	static int pendingCount;

	/**
	 * Scale applied to raw height differences in sampleRows. 4096 acts as 1.0: a difference d then
	 * gives a gradient of d*4096, which shifts back to d.
	 */
	private int strength;
	/**
	 * Counts layoutWidget calls. flagChecks, requestPolls, settingReads, maskBuilds and
	 * normalBuilds likewise count calls to their own methods, and nothing in this class resets
	 * them.
	 */
	static int layoutCount;
	static int flagChecks;
	static int requestPolls;
	/**
	 * When true, sampleRows shifts each signed component (about -4096..4096) into 0..4096 by
	 * halving it and adding 2048.
	 */
	private boolean remap = true;
	/**
	 * Dropped to null by nextRequest when mode is nonzero, and by clearCaches when guard is -78 or
	 * less; nothing here rebuilds it.
	 */
	static IntCache cache = new IntCache(27, 8);
	static int settingReads;
	static int maskBuilds;
	static int normalBuilds;
	/**
	 * Only touched by clearCaches, which sets it to null.
	 */
	static int[][] sharedTable;
	static int reserved;

	/**
	 * Returns the next queued request only when both the current context and the pending queue
	 * exist, and null otherwise. An empty queue also gives null. A polled request is returned only
	 * if its key maps to an active entry that permits the current session; any other polled
	 * request is passed over, and the result comes from RequestRetry.next(mode).
	 */
	static final QueuedRequest nextRequest(int mode) {
		requestPolls++;
		if (RequestContext.current != null && RequestQueues.pending != null) {
			// The queue is synced against the current context before polling, so the poll sees
			// that context's state.
			RequestQueues.pending.sync(RequestContext.current, false);
			if (mode != 0) {
				// Any nonzero mode also discards the shared cache, even if the poll then returns
				// nothing.
				cache = null;
			}
			QueuedRequest request = (QueuedRequest) RequestQueues.pending.poll((byte) -30);
			if (request == null) {
				return null;
			}
			RequestEntry entry = RequestContext.entries.lookup(request.key, (byte) 13);
			if (entry != null && entry.active && entry.permits((byte) 91, RequestContext.session)) {
				return request;
			}
			return RequestRetry.next(mode);
		}
		return null;
	}

	/**
	 * Builds one row of normals from three neighbouring height rows, with horizontal and vertical
	 * wrap. Work is done only when colorCache reports dirty rows. Otherwise the arrays from
	 * getRows come back as they are, so a caller always gets the three channel rows: index 0 holds
	 * x, index 1 holds y and index 2 holds z.
	 */
	final int[][] sampleRows(int row, byte check) {
		int flag = client.controlFlag;
		normalBuilds++;
		int[][] rgb = colorCache.getRows(true, row);
		int unusedMod = (-48) % ((-32 - check) / 47);
		if (colorCache.dirty) {
			// The rows above and below are masked with heightMask, so row 0 reads the last row as
			// its upper neighbour. This assumes the height is a power of two.
			int[] s = getMonoInput(0, -1090477337, (row) - 1 & TextureSize.heightMask);
			int[] sm = getMonoInput(0, -1090477337, row);
			int[] sp = getMonoInput(0, -1090477337, (1 + row) & TextureSize.heightMask);
			int[] r = rgb[0];
			int[] gg = rgb[1];
			int[] bb = rgb[2];
			int p = 0;
			int loop;
			// With controlFlag zero the loop starts in the check state, so p < width is tested
			// before every pass, as in a normal for loop. A nonzero flag runs the first pass
			// before any check.
			if (flag != 0) {
				loop = 0;
			} else {
				loop = 1;
			}
			while (true) {
				if (loop != 0) {
					if (~(TextureSize.width) >= ~p) {
						break;
					}
					loop = 0;
					continue;
				}
				// Central differences scaled by strength: hp is the vertical slope (row below
				// minus row above), and hq is the horizontal slope (right minus left neighbour,
				// with wrapped columns).
				int hp = (-s[p] + sp[p]) * strength;
				int hq = (-sm[(-1 + p) & TextureSize.widthMask] + sm[(1 + p)
						& TextureSize.widthMask])
						* strength;
				// Both shift counts reduce to 12, so qs and qx are the slopes divided by 4096.
				int qs = hq >> 968406348;
				int qx = hp >> -1066838196;
				// Computes the fixed-point length of (qs, qx, 4096) as 4096*sqrt(1 +
				// (qx²+qs²)/4096²). Flat ground gives 4096. A vertical difference of 4096 with
				// strength 4096 gives hp=16777216, qx=4096, and sqrt(2)*4096 ≈ 5792.
				int length = (int) (Math
						.sqrt((((qx * qx) >> -1006546420) + (((qs * qs) >> 474292364) - (-4096))) / 4096.0F)
						* 4096.0);
				int qsx = 0;
				int qxs = 0;
				int qys;
				// The test is true only when length is zero. With controlFlag zero all three
				// components then stay zero, which avoids dividing by zero.
				if (~length == -1) {
					qys = 0;
					if (flag != 0) {
						qys = 16777216 / length;
						qsx = hq / length;
						qxs = hp / length;
					}
				} else {
					// 16777216 is 4096*4096, so qys is the normal's z component in 4096 units.
					// Dividing each gradient, which is about 4096 times qs or qx, by length gives
					// x and y. For the 5792 example above: qxs=2896, qys=2896, qsx=0.
					qys = 16777216 / length;
					qsx = hq / length;
					qxs = hp / length;
				}
				// Each shift count reduces to 1. Flat ground (0, 0, 4096) becomes (2048, 2048,
				// 4096). The sloped example becomes x=2048, y=1448+2048=3496, z=3496.
				if (remap) {
					qxs = (qxs >> 1532322945) + 2048;
					qys = (qys >> 603593345) + 2048;
					qsx = (qsx >> 1226117633) + 2048;
				}
				r[p] = qsx;
				gg[p] = qxs;
				bb[p] = qys;
				p++;
				loop = 1;
			}
		}
		return rgb;
	}

	/**
	 * sharedTable is always cleared. The cache is cleared only when guard is -78 or lower.
	 */
	public static void clearCaches(int guard) {
		sharedTable = null;
		if (guard > -78) {
			return;
		}
		cache = null;
	}

	/**
	 * Starts with strength 4096 (a scale of 1.0). remap keeps its field default of true until
	 * decode overwrites either one.
	 */
	public TerrainShader() {
		super(1, false);
		strength = 4096;
	}

	/**
	 * Reads one setting from the stream. Calls with guard other than 4095 return at once, read
	 * nothing and are not counted. With controlFlag zero, setting 0 reads strength with readValue,
	 * and setting 1 reads one byte, where only the value 1 turns remap on. Any other setting
	 * consumes no bytes but is still counted.
	 */
	final void decode(int guard, int setting, ByteStream stream) {
		int flag = client.controlFlag;
		if (guard != 4095) {
			return;
		}
		int v = setting;
		if (~v != -1) {
			if (v != 1) {
				settingReads++;
				return;
			}
			if (flag == 0) {
				remap = stream.readByteValue((byte) -84) == 1;
				settingReads++;
				return;
			}
		}
		// With a nonzero controlFlag, settings 0 and 1 both land here and read strength followed
		// by the remap byte.
		strength = stream.readValue((byte) -124);
		if (flag != 0) {
			remap = stream.readByteValue((byte) -84) == 1;
		}
		settingReads++;
	}

	/**
	 * Any guard other than 19446 gives false. Otherwise the id/flags pair matches if
	 * DefinitionCache2.hasFlag accepts it or bit 18 (262144) of flags is set. Failing both, the
	 * answer is FlagRules.matches.
	 */
	static final boolean checkFlags(int guard, int id, int flags) {
		flagChecks++;
		if (guard != 19446) {
			return false;
		}
		// The single | evaluates hasFlag even when bit 18 already decides the result, so any
		// effects of that call always occur.
		if (DefinitionCache2.hasFlag((byte) 122, flags, id)
				| ~(flags & 262144) != -1) {
			return true;
		}
		return FlagRules.matches(id, 34165, flags);
	}

	// Builds eight groups of four size*size masks; covered cells are set to -1.
	static final byte[][][] buildShadowMasks(boolean build, int size) {
		int flag = client.controlFlag;
		maskBuilds++;
		// out[g][k]: eight groups of four orientations. Each mask is row-major with size*size
		// cells, so cell (i, j) is at i*size + j. Cells left unset stay 0.
		byte[][][] out = new byte[8][4][];
		int w = size;
		int h = size;
		byte[] mask;
		int pos;
		int row;
		int col;
		int outerLoop;
		int innerLoop;

		// Group 0 holds the four corner triangles, diagonal included. Here cell (i, j) is set when
		// j <= i; for size 3 the rows are 100, 110, 111.
		mask = new byte[w * h];
		pos = 0;
		row = 0;
		// As in sampleRows, controlFlag zero makes each loop pair behave as ordinary bounded
		// loops. A nonzero flag skips the first bound check of each loop.
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col <= row) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[0][0] = mask;

		// row counts down while pos still fills storage from the top, so this mask is the previous
		// one flipped vertically. Cell (i, j) is set when i + j <= size-1.
		mask = new byte[h * w];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= h) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row >= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[0][1] = mask;

		pos = 0;
		mask = new byte[h * w];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row <= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[0][2] = mask;

		pos = 0;
		mask = new byte[h * w];
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row <= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[0][3] = mask;

		// Every shift in groups 1 to 4 reduces to a shift by one, so these masks are wedges with
		// slope 2 or 1/2. Here the set cells are those where (size-1-i)/2 >= j.
		mask = new byte[h * w];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row >> 1429665729) >= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[1][0] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				// Writes only while pos lies inside the array; out-of-range positions are just
				// stepped over.
				bounds: {
					if (pos < 0 || pos >= mask.length) {
						pos++;
						if (flag == 0) {
							break bounds;
						}
					}
					if (col >= (row << -1178252959)) {
						mask[pos] = -1;
					}
					pos++;
				}
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[1][1] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row >> -1094130335) >= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[1][2] = mask;

		mask = new byte[w * h];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row << -670083039) <= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[1][3] = mask;

		mask = new byte[w * h];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row >> -1103625567) >= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[2][0] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row << -1739397407) <= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[2][1] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row >> 560264609) >= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[2][2] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row << 892844225) <= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[2][3] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col >= (row >> -1669273471)) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[3][0] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col <= (row << 470036129)) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[3][1] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row >> -228429791) <= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[3][2] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row << 1451363457) >= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[3][3] = mask;

		pos = 0;
		mask = new byte[h * w];
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col >= (row >> -1272459391)) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[4][0] = mask;

		mask = new byte[w * h];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col <= (row << 40538817)) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[4][1] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if ((row >> -345145343) <= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[4][2] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col <= (row << -2003994079)) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[4][3] = mask;

		// Group 5 holds half masks: left, top, right, bottom. Both sides test against size/2
		// inclusively, so for size 4 the left mask covers columns 0 to 2, the right mask covers
		// columns 2 and 3, and they share column 2.
		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (w / 2 >= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[5][0] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row <= h / 2) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[5][1] = mask;

		pos = 0;
		mask = new byte[h * w];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (w / 2 <= col) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[5][2] = mask;

		pos = 0;
		mask = new byte[h * w];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row >= h / 2) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[5][3] = mask;

		// When build is false, groups 0 to 5 are built and then discarded, and the method returns
		// null.
		mask = new byte[w * h];
		pos = 0;
		if (!build) {
			return null;
		}
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				// Group 6 shifts the diagonal down by size/2: cell (i, j) is set when j <= i -
				// size/2. For size 4, rows 0 and 1 stay empty, row 2 sets column 0, and row 3 sets
				// columns 0 and 1.
				if (col <= -(h / 2) + row) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[6][0] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col <= row + -(h / 2)) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[6][1] = mask;

		mask = new byte[h * w];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col <= -(h / 2) + row) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[6][2] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row + -(h / 2) >= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[6][3] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				// Group 7 uses the inverse test, j >= i - size/2, so each of its masks covers the
				// rest of the matching group 6 mask plus the shared boundary.
				if (col >= row - h / 2) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[7][0] = mask;

		pos = 0;
		mask = new byte[w * h];
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = 0;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col >= w) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col >= row - h / 2) {
					mask[pos] = -1;
				}
				pos++;
				col++;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[7][1] = mask;

		mask = new byte[w * h];
		pos = 0;
		row = h - 1;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row < 0) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (row + -(h / 2) <= col) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row--;
			outerLoop = 1;
		}
		out[7][2] = mask;

		mask = new byte[w * h];
		pos = 0;
		row = 0;
		if (flag != 0) {
			outerLoop = 0;
		} else {
			outerLoop = 1;
		}
		while (true) {
			if (outerLoop != 0) {
				if (row >= h) {
					break;
				}
				outerLoop = 0;
				continue;
			}
			col = w - 1;
			if (flag != 0) {
				innerLoop = 0;
			} else {
				innerLoop = 1;
			}
			while (true) {
				if (innerLoop != 0) {
					if (col < 0) {
						break;
					}
					innerLoop = 0;
					continue;
				}
				if (col >= -(h / 2) + row) {
					mask[pos] = -1;
				}
				pos++;
				col--;
				innerLoop = 1;
			}
			row++;
			outerLoop = 1;
		}
		out[7][3] = mask;
		return out;
	}

	/**
	 * Derives def.ruleIndex from modelOffset and ruleRange according to floorType. It derives
	 * def.brightness from offset and brightnessRange according to roofType. Type 4 on either axis
	 * derives that value from the other. An optional minimum of 5 is then applied, and a change
	 * event may be queued. Results are written into def, not returned.
	 */
	static final void layoutWidget(ObjectDefinition def, int brightnessRange, int ruleRange,
			boolean defer, byte check) {
		int flag = client.controlFlag;
		layoutCount++;
		int unusedMod = (-121) % ((19 - check) / 47);
		// The values from before this call are kept so the end of the method can tell whether
		// either one changed.
		int oldRule = def.ruleIndex;
		l1: {
			// With controlFlag zero: type 0 copies modelOffset, type 1 gives ruleRange -
			// modelOffset, and type 2 scales by ruleRange/16384 (the shift reduces to 14). For
			// example, 8192*100 >> 14 = 50. Any other type leaves ruleIndex unchanged.
			if (~def.floorType != -1) {
				if (def.floorType != 1) {
					if (def.floorType != 2) {
						break l1;
					}
					def.ruleIndex = (def.modelOffset * ruleRange) >> 1942962222;
					if (flag == 0) {
						break l1;
					}
				}
				def.ruleIndex = -def.modelOffset + ruleRange;
				if (flag != 0) {
					def.ruleIndex = def.modelOffset;
				}
			} else {
				def.ruleIndex = def.modelOffset;
			}
		}
		int oldBright = def.brightness;
		l2: {
			// Same scheme for brightness with offset and brightnessRange: type 0 copies, type 1
			// mirrors, type 2 scales by brightnessRange >> 14. Other types leave brightness
			// unchanged.
			if (def.roofType != 0) {
				if (~def.roofType == -2) {
					def.brightness = -def.offset + brightnessRange;
					if (flag == 0) {
						break l2;
					}
				}
				if (def.roofType == 2) {
					def.brightness = (def.offset * brightnessRange) >> -1755935058;
					if (flag != 0) {
						def.brightness = def.offset;
					}
				}
			} else {
				def.brightness = def.offset;
			}
		}
		// The floor step runs first and uses the brightness just computed. If both types are 4,
		// the roof step uses the ruleIndex derived here. A zero interactType (floor) or
		// contourFlag (roof) makes the division throw ArithmeticException.
		if (def.floorType == 4) {
			def.ruleIndex = (def.brightness * def.contourFlag)
					/ def.interactType;
		}
		if (def.roofType == 4) {
			def.brightness = (def.interactType * def.ruleIndex)
					/ def.contourFlag;
		}
		l3: {
			// The minimum applies only when enforceMinSize is set and the component shape is
			// nonzero or def.flags is 0. If both values are below 5, both become 5. Otherwise only
			// a value of 0 or less is raised to 5; brightness 3 with ruleIndex 7 stays as it is.
			if (SoundTables.enforceMinSize
					&& (~client.getComponentSettings(def).getShape(true) != -1 || def.flags == 0)) {
				if (~def.brightness > -6 && def.ruleIndex < 5) {
					def.brightness = 5;
					def.ruleIndex = 5;
					if (flag == 0) {
						break l3;
					}
				}
				if (def.brightness <= 0) {
					def.brightness = 5;
				}
				if (~def.ruleIndex >= -1) {
					def.ruleIndex = 5;
				}
			}
		}
		// A definition whose sceneDepth equals MenuWidget.baseSeed becomes the active scene,
		// whether or not its values changed.
		if (~def.sceneDepth == ~MenuWidget.baseSeed) {
			SceneRenderer3.activeScene = def;
		}
		// An event carrying def and its doorModels is queued only when deferral is asked for,
		// doorModels exists and at least one of the two values differs from its value at entry.
		if (defer && def.doorModels != null
				&& (def.ruleIndex != oldRule || ~oldBright != ~def.brightness)) {
			ActionEvent2 evt = new ActionEvent2();
			evt.source = def;
			evt.arguments = def.doorModels;
			SoundTables.queue.add(evt, 31316);
		}
	}
}

/**
 * Generates layered gradient noise one row at a time. Each stage adds noise at frequency
 * scales[stage] weighted by envelope[stage], and table holds the permutation that picks gradients.
 * decode reads one parameter per field code, and initTables derives the per-stage scales and
 * envelope from rate. finish rebuilds the permutation and drops trailing quiet stages, and render
 * sums the stages into an output row through interpolate. sampleRow fetches a row buffer and
 * renders it only when the row cache marks it dirty, while the static decode unpacks a
 * length-prefixed, optionally compressed byte block.
 */
final class SoundFilter extends BaseTerrain {
	int rate;
	int stageCount = 4;
	boolean interpolate;
	int multiplier;
	static int initCount;
	private byte[] table = new byte[512];
	int scale = 4;
	private short[] scales;
	int tableSize = 0;
	private short[] envelope;
	final void render(int[] out, int offset, int marker) {
		int guard = client.flowGuard;
		renderCount++;
		// step is this row's position times scale; it supplies the row coordinate and fraction
		// inside each stage.
		int step = TextureSize.rowPositions[offset] * scale;
		if (marker != 4095) {
			initTables(81);
		}
		// ~stageCount == -2 means exactly one stage, which writes each sample directly with
		// nothing to sum.
		if (~stageCount == -2) {
			// Java keeps only the low five bits of an int shift count, so 291750732 shifts by 12,
			// making base the stage frequency with 12 fraction bits.
			int base = scales[0] << 291750732;
			short env = envelope[0];
			int limit = base * scale >> 882197644;
			int mult = multiplier * base >> 1781355628;
			int pos = base * step >> 1724040492;
			// idx is the lattice row and frac its 12-bit fraction; next goes back to 0 at limit,
			// so the pattern repeats every limit rows.
			int idx = pos >> 1655243148;
			int next = 1 + idx;
			if (next >= limit) {
				next = 0;
			}
			int frac = 4095 & pos;
			int p0 = 255 & table[idx & 255];
			int p1 = table[next & 255] & 255;
			int lookup = ScreenNode.lookupTable[frac];
			if (interpolate) {
				int n = 0;
				for (; n < TextureSize.width || (guard != 0 && n == 0); n++) {
					// The shift counts -1880788948 and -413718719 reduce to 12 and 1, so the
					// signed noise is halved and centred on 2048.
					out[n] = 2048
							+ (((interpolate(50, p1, lookup, mult, p0,
							base * (TextureSize.columnPositions[n] * multiplier) >> 1563676012, frac) * env) >> -1880788948)
							>> -413718719);
				}
			} else {
				int n = 0;
				for (; n < TextureSize.width || (guard != 0 && n == 0); n++) {
					out[n] = (interpolate(-80, p1, lookup, mult, p0,
							multiplier * TextureSize.columnPositions[n] * base >> -2003815060,
							frac) * env) >> 126039596;
				}
			}
			return;
		} else {
			short env = envelope[0];
			// ~env > 7 means env < -8, so only a first stage whose level is outside -8..8 writes
			// into out.
			if (env > 8 || ~env > 7) {
				int base = scales[0] << -1297906772;
				int mult = multiplier * base >> 2050397516;
				int limit = base * scale >> 944773036;
				int pos = base * step >> -388832404;
				int idx = pos >> -2080228436;
				int next = -~idx;
				int frac = 4095 & pos;
				if (~next <= ~limit) {
					next = 0;
				}
				int lookup = ScreenNode.lookupTable[frac];
				int p0 = table[255 & (idx & 255)] & 255;
				int p1 = table[next & 255] & 255;
				int n = 0;
				for (; TextureSize.width > n || (guard != 0 && n == 0); n++) {
					out[n] = (env * interpolate(marker - 4077, p1, lookup, mult, p0,
							(base * (multiplier * TextureSize.columnPositions[n])
									>> -114898036), frac))
							>> 2004948844;
				}
			}
			int stage = 1;
			while (stage < stageCount || (guard != 0 && stage == 1)) {
				short level = envelope[stage];
				// Stages with a near-zero level add nothing and are skipped
				if (~level < -9 || ~level > 7) {
					int base = scales[stage] << 1482508556;
					int limit = scale * base >> 324695180;
					int mult = base * multiplier >> 342576204;
					int pos = step * base >> 1628280620;
					int idx = pos >> -1186920500;
					int next = idx + 1;
					int frac = pos & 4095;
					if (~next <= ~limit) {
						next = 0;
					}
					int lookup = ScreenNode.lookupTable[frac];
					int p0 = 255 & table[idx & 255];
					int p1 = 255 & table[next & 255];
					// With interpolate set, the last stage adds its share to the running sum. It
					// then halves the total, since 1111879265 reduces to a shift of 1, offsets it
					// by 2048 and returns.
					if (interpolate && stage == -1 + stageCount) {
						int n = 0;
						for (; TextureSize.width > n || (guard != 0 && n == 0); n++) {
							out[n] = 2048 + ((((interpolate(
									marker ^ 4064, p1, lookup, mult, p0,
									TextureSize.columnPositions[n] * multiplier * base >> -625502324,
									frac)) * level) >> 644291820) + out[n] >> 1111879265);
						}
						if (guard == 0) {
							return;
						}
					}
					int n = 0;
					// Every other stage adds its weighted noise into the sum already held in out.
					for (; ~TextureSize.width < ~n || (guard != 0 && n == 0); n++) {
						out[n] += (interpolate(76, p1, lookup, mult, p0,
								((multiplier * TextureSize.columnPositions[n])
										* base >> -392809268), frac)
								* level) >> -1944706676;
					}
				}
				stage++;
			}
		}
	}

	/**
	 * Rebuilds the permutation from tableSize. Only a flag of -52 or lower goes on to rebuild the
	 * tables and drop trailing stages whose level is within -8..8. It stops at the first louder
	 * stage and never removes stage 0.
	 */
	final void finish(byte flag) {
		int guard = client.flowGuard;
		table = ViewportBase.generatePermutation(tableSize, 84);
		resetCount++;
		if (flag >= -51) {
			return;
		}
		initTables(2);
		int idx = -1 + stageCount;
		for (boolean first = guard != 0; first || idx >= 1; first = false, idx--) {
			short level = envelope[idx];
			if (level <= 8 && level >= -8) {
				stageCount--;
			} else {
				break;
			}
		}
	}

	/**
	 * size serves as the row index. The buffer comes from monoRows and is rendered only when
	 * dirty, with marker 4095 so render does not rebuild the tables.
	 */
	final int[] sampleRow(byte seed, int size) {
		copyCount++;
		int check = -123 % ((seed - 56) / 41);
		int[] buffer = monoRows.getRow(size, (byte) 26);
		if (monoRows.dirty) {
			render(buffer, size, 4095);
		}
		return buffer;
	}

	public SoundFilter() {
		super(0, true);
		rate = 1638;
		interpolate = true;
		multiplier = 4;
	}

	static int sentinel = 0;

	// Gradient noise at one point, blended between two neighbouring lattice rows
	private final int interpolate(int bias, int offsetNext, int amp,
			int wrap, int offsetCur, int position, int angle) {
		int guard = client.flowGuard;
		mixCount++;
		// With a shift of 12, position 6144 gives index 1 and fraction 2048. nextIndex becomes 2,
		// or 0 once wrap is 2 or less, so the lattice wraps at wrap.
		int index = position >> -1183692948;
		int nextIndex = index + 1;
		position &= 4095;
		int wrapLo = index & 255;
		if (wrap <= nextIndex) {
			nextIndex = 0;
		}
		int angleOff = angle - 4096;
		int posOff = position - 4096;
		int wrapHi = nextIndex & 255;
		// The low two bits of each permutation entry choose one of four corner gradients, each a
		// sum or difference of the x offset and angle.
		int quad0 = table[wrapLo + offsetCur] & 3;
		int dummy = 1 % ((bias + 23) / 35);
		int curve = ScreenNode.lookupTable[position];
		int v0;
		if (quad0 <= 1) {
			if (quad0 == 0) {
				v0 = angle + position;
			} else {
				v0 = -position + angle;
			}
			if (guard != 0) {
				v0 = ~quad0 == -3 ? -angle + position : -position + (-angle);
			}
		} else if (~quad0 == -3) {
			v0 = -angle + position;
		} else {
			v0 = -position + (-angle);
		}
		int quad1 = 3 & table[offsetCur + wrapHi];
		int v1;
		if (quad1 > 1) {
			if (~quad1 == -3) {
				v1 = -angle + posOff;
			} else {
				v1 = -posOff + (-angle);
			}
			if (guard != 0) {
				v1 = quad1 == 0 ? posOff + angle : angle + (-posOff);
			}
		} else if (quad1 == 0) {
			v1 = posOff + angle;
		} else {
			v1 = angle + (-posOff);
		}
		// mix0 blends the first row's two corners by curve, the faded x fraction; -2062970260
		// reduces to a shift of 12.
		int mix0 = (((-v0 + v1) * curve) >> -2062970260) + v0;
		int quad2 = table[wrapLo + offsetNext] & 3;
		int w0;
		if (quad2 <= 1) {
			if (quad2 == 0) {
				w0 = position + angleOff;
			} else {
				w0 = -position + angleOff;
			}
			if (guard != 0) {
				w0 = ~quad2 == -3 ? -angleOff + position : -position + (-angleOff);
			}
		} else if (~quad2 == -3) {
			w0 = -angleOff + position;
		} else {
			w0 = -position + (-angleOff);
		}
		int quad3 = 3 & table[offsetNext + wrapHi];
		int w1;
		if (quad3 > 1) {
			if (~quad3 == -3) {
				w1 = -angleOff + posOff;
			} else {
				w1 = -posOff + (-angleOff);
			}
			if (guard != 0) {
				w1 = quad3 == 0 ? posOff - (-angleOff) : -posOff + angleOff;
			}
		} else if (quad3 == 0) {
			w1 = posOff - (-angleOff);
		} else {
			w1 = -posOff + angleOff;
		}
		// The second row is blended the same way with angle offset by -4096, and amp weights the
		// final blend between the two rows.
		return mix0 - (-(((-mix0 + ((((-w0) + w1) * curve) >> -815401684) + w0) * amp) >> 1723963852));
	}

	static int copyCount;
	final void decode(int marker, int field, ByteStream stream) {
		int guard = client.flowGuard;
		if (marker != 4095) {
			decode((byte) 114, null);
		}
		// field picks what is read: 0 the interpolate flag (true when the byte is 1), 1
		// stageCount, 2 rate, 3 scale and multiplier together, 4 tableSize, 5 multiplier and 6
		// scale. Other codes read nothing, and every call increments initCount.
		int selector = field;
		end: {
			case5: {
				case4: {
					case3: {
						case2: {
							case1: {
								if (~selector != -1) {
									if (selector == 1) {
										break case1;
									}
									if (selector == 2) {
										break case2;
									}
									if (selector == 3) {
										break case3;
									}
									if (~selector == -5) {
										break case4;
									}
									if (~selector == -6) {
										break case5;
									}
									if (~selector != -7) {
										break end;
									}
									if (guard == 0) {
										scale = stream.readByte((byte) -85);
										break end;
									}
								}
								interpolate = stream.readByte((byte) -91) == 1;
								if (guard == 0) {
									break end;
								}
							}
							stageCount = stream.readByte((byte) -101);
							if (guard == 0) {
								break end;
							}
						}
						rate = stream.readShort(2);
						// ~rate > -1 means rate < 0. A negative rate is followed by stageCount
						// shorts that give the envelope directly, so stageCount must already be
						// read.
						if (~rate > -1) {
							envelope = new short[stageCount];
							int index = 0;
							for (boolean first = guard != 0; first || index < stageCount; first = false) {
								envelope[index] = (short) stream.readShort(2);
								index++;
							}
							if (guard == 0) {
								break end;
							}
						} else {
							break end;
						}
					}
					multiplier = scale = stream.readByte((byte) -63);
					if (guard == 0) {
						break end;
					}
				}
				tableSize = stream.readByte((byte) -100);
				if (guard == 0) {
					break end;
				}
			}
			multiplier = stream.readByte((byte) -119);
			if (guard != 0) {
				scale = stream.readByte((byte) -85);
			}
		}
		initCount++;
	}

	static int mixCount;
	static int resetCount;
	static int renderCount;
	static ObjectDefinition activeTone = null;
	static CharPredicate[] channels = new CharPredicate[14];
	static int clampCount;
	static int decodeCount;

	/**
	 * Drops both static references whatever the flag.
	 */
	public static void releaseResources(byte flag) {
		if (flag >= -79) {
			channels = null;
		}
		activeTone = null;
		channels = null;
	}

	private final void initTables(int kind) {
		int guard = client.flowGuard;
		clampCount++;
		done: {
			fallback: {
				// A non-positive rate keeps an envelope that was read explicitly
				if (~rate >= -1) {
					if (envelope != null && ~envelope.length == ~stageCount) {
						scales = new short[stageCount];
						int idx = 0;
						for (; idx < stageCount || (guard != 0 && idx == 0); idx++) {
							scales[idx] = (short) (int) Math
									.pow(2.0, (double) idx);
						}
						if (guard != 0) {
							break fallback;
						}
					}
					break done;
				}
			}
			// A positive rate gives a geometric envelope, with level i equal to (rate/4096)^i in
			// 12-bit fixed point. The default rate 1638 yields 4096, 1638, 655 and 261, while
			// scales doubles per stage as 1, 2, 4 and 8.
			scales = new short[stageCount];
			envelope = new short[stageCount];
			int idx = 0;
			for (; ~stageCount < ~idx || (guard != 0 && idx == 0); idx++) {
				envelope[idx] = (short) (int) (Math.pow(
						rate / 4096.0F, (double) idx) * 4096.0);
				scales[idx] = (short) (int) Math.pow(2.0, (double) idx);
			}
		}
		// Kind 2 skips the static decode call that other kinds make.
		if (kind != 2) {
			decode((byte) 3, null);
		}
	}

	static final byte[] decode(byte pad, byte[] input) {
		decodeCount++;
		ByteStream stream = new ByteStream(input);
		int check = 76 % ((-21 - pad) / 48);
		// The block opens with a kind byte and a length. A negative length throws, and so does a
		// length above ValueTable.mode when mode is non-zero.
		int kind = stream.readByte((byte) -67);
		int length = stream.readInt(-93);
		if (~length <= -1 && (~ValueTable.mode == -1 || ValueTable.mode >= length)) {
			// Kind 0 is stored raw and copied out unchanged.
			if (~kind == -1) {
				byte[] data = new byte[length];
				stream.readBytes(8, 0, length, data);
				return data;
			}
			// Compressed blocks add an unpacked size checked against the same bound. Kind 1 goes
			// through Decompressor, and any other kind through the shared decompressor under its
			// lock.
			int size = stream.readInt(-121);
			if (~size <= -1 && (ValueTable.mode == 0 || ~ValueTable.mode <= ~size)) {
				byte[] data = new byte[size];
				if (kind != 1) {
					synchronized (ImageCache.sharedBuffer) {
						ImageCache.sharedBuffer.decompress((byte) -118, stream, data);
					}
				} else {
					Decompressor.decompress(data, size, input, length, 9);
				}
				return data;
			}
			throw new RuntimeException();
		}
		throw new RuntimeException();
	}
}

/*
 * ISAAC number generator plus unrelated static helpers. The constructor copies up to 256 seed
 * words into resultBuffer, and scramble mixes them into workBuffer. generate then refills
 * resultBuffer with 256 outputs, which position counts down; nextWord consumes them and nextInt
 * peeks at the next one. loadData reads a cache file into tile data, and checkFlags combines map
 * flag tests.
 */
import java.io.IOException;

final class IsaacRandom {
	static int loadCount;
	private int[] workBuffer;
	private int[] resultBuffer;
	static KeyTable2 sharedCache = new KeyTable2();
	private int counter;
	private int position;
	private int accumulator;
	static int mixCount;
	static int stepCount;
	static int nextCount;
	static int readCount;
	private int state;
	static CircleRasterizer hashTable = new CircleRasterizer();
	static int rekeyCount;
	static int maskCount;
	static int seedCount = 0;
	/**
	 * Returns the value the next nextWord call would return, without consuming it; it refills
	 * first once all 256 outputs are spent.
	 */
	final int nextInt(boolean arg1) {
		if (arg1)
			loadData(-65);
		if (~position == -1) {
			generate(-1);
			position = 256;
		}
		readCount++;
		return resultBuffer[position - 1];
	}
	// seeds the ISAAC state from the values in resultBuffer
	private final void scramble(int arg1) {
		if (arg1 != 5)
			return;
		mixCount++;
		// All eight registers start from one constant and are stirred four times before the seed
		// is added; each shift count uses only its low five bits, so 429896235 shifts by 11.
		int a = -1640531527, b = -1640531527, c = -1640531527, d = -1640531527, e = -1640531527, f = -1640531527, g = -1640531527, h = -1640531527;
		for (int i = 0; ~i > -5; i++) {
			a ^= b << 429896235;
			d += a;
			b += c;
			b ^= c >>> -1462576766;
			e += b;
			c += d;
			c ^= d << 1536728616;
			f += c;
			d += e;
			d ^= e >>> -967803088;
			g += d;
			e += f;
			e ^= f << -808578102;
			h += e;
			f += g;
			f ^= g >>> -2132167100;
			a += f;
			g += h;
			g ^= h << -1872211768;
			b += g;
			h += a;
			h ^= a >>> -139122679;
			c += h;
			a += b;
		}
		// The first pass folds the seed words into the registers eight at a time, and the pass
		// below repeats this over the workBuffer values it just wrote.
		for (int j = 0; j < 256; j += 8) {
			a += resultBuffer[j];
			b += resultBuffer[j + 1];
			c += resultBuffer[j + 2];
			d += resultBuffer[j + 3];
			e += resultBuffer[j + 4];
			f += resultBuffer[j + 5];
			g += resultBuffer[j + 6];
			h += resultBuffer[j + 7];
			a ^= b << 1349917771;
			d += a;
			b += c;
			b ^= c >>> -684996382;
			e += b;
			c += d;
			c ^= d << 582355016;
			f += c;
			d += e;
			d ^= e >>> 602787056;
			g += d;
			e += f;
			e ^= f << -1117212022;
			h += e;
			f += g;
			f ^= g >>> -988932828;
			a += f;
			g += h;
			g ^= h << -528207512;
			b += g;
			h += a;
			h ^= a >>> -1718708279;
			c += h;
			a += b;
			workBuffer[j] = a;
			workBuffer[j + 1] = b;
			workBuffer[j + 2] = c;
			workBuffer[j + 3] = d;
			workBuffer[j + 4] = e;
			workBuffer[j + 5] = f;
			workBuffer[j + 6] = g;
			workBuffer[j + 7] = h;
		}
		for (int j = 0; ~j > -257; j += 8) {
			a += workBuffer[j];
			b += workBuffer[j + 1];
			c += workBuffer[j + 2];
			d += workBuffer[j + 3];
			e += workBuffer[j + 4];
			f += workBuffer[j + 5];
			g += workBuffer[j + 6];
			h += workBuffer[j + 7];
			a ^= b << -442069877;
			d += a;
			b += c;
			b ^= c >>> 1411607170;
			e += b;
			c += d;
			c ^= d << -1612922104;
			f += c;
			d += e;
			d ^= e >>> -338193200;
			g += d;
			e += f;
			e ^= f << -913587126;
			h += e;
			f += g;
			f ^= g >>> -1388016060;
			a += f;
			g += h;
			g ^= h << -723921560;
			b += g;
			h += a;
			h ^= a >>> -1600182327;
			c += h;
			a += b;
			workBuffer[j] = a;
			workBuffer[j + 1] = b;
			workBuffer[j + 2] = c;
			workBuffer[j + 3] = d;
			workBuffer[j + 4] = e;
			workBuffer[j + 5] = f;
			workBuffer[j + 6] = g;
			workBuffer[j + 7] = h;
		}
		generate(-1);
		position = 256;
	}
	public static void clear(int arg0) {
		sharedCache = null;
		hashTable = null;
		if (arg0 <= 71)
			sharedCache = null;
	}
	// fills resultBuffer with the next 256 ISAAC outputs
	private final void generate(int arg1) {
		int flag = client.controlFlag;
		rekeyCount++;
		if (arg1 != -1)
			nextInt(false);
		// counter rises once per batch and is added into accumulator before the 256 steps.
		accumulator += ++counter;
		for (int j = 0; j < 256; j++) {
			int k = workBuffer[j];
			// When client.controlFlag is 0, the shift follows j mod 4: 0 gives state<<13, 1 gives
			// state>>>6, 2 gives state<<2 and 3 gives state>>>16, each XORed into state.
			mix: {
				if ((2 & j) != 0) {
					if ((j & 1) == 0) {
						state ^= state << -893347102;
						if (flag == 0)
							break mix;
					}
					state ^= state >>> 1644098640;
					if (flag == 0)
						break mix;
				}
				if ((j & 1) != 0) {
					state ^= state >>> -1991781114;
					if (flag != 0)
						state ^= state << -587284307;
				} else
					state ^= state << -587284307;
			}
			// Adds the word half a table ahead, wrapping: j=200 reads index (128+200)&255=72.
			state += workBuffer[0xff & 128 + j];
			int i;
			// Under Java's five-bit masking, these shift counts reduce to 2 here and to 8 and 2 on
			// the next line.
			workBuffer[j] = i = accumulator + state + workBuffer[ViewportUpdater.bitAnd(k, 1020) >> 1131656034];
			resultBuffer[j] = accumulator = k + workBuffer[ViewportUpdater.bitAnd(1020, i >> -802090424) >> 954184258];
		}
	}
	static final boolean checkFlags(int arg0, int arg1, byte arg2) {
		if (arg2 <= 94)
			stepCount = 41;
		maskCount++;
		// Non-short-circuit | and & run all four checks; the result is true when bit 8192 of arg1
		// is set or either blocking test passes, and Loaders.matches also holds.
		return (~(8192 & arg1) != -1 | TileWalkChecker.isBlocked(arg0, arg1, true) | RegionFlags.hasBit16(true, arg1, arg0)) & Loaders.matches(arg0, 4965, arg1);
	}
	final int nextWord(byte arg0) {
		nextCount++;
		if (arg0 != -2)
			clear(-68);
		if (~position == -1) {
			generate(-1);
			position = 256;
		}
		return resultBuffer[--position];
	}
	static final void loadData(int arg0) {
		int flag = client.controlFlag;
		loadCount++;
		FileHandle source = null;
		try {
			Connection connection = Platform.instance.openCacheFile(true, -25857, "2");
			int i = flag != 0 ? 0 : 1;
			// wait until the request has completed
			do {
				// Polls until the request's status leaves 0; because i starts at 0 when
				// controlFlag is nonzero, the first pass then only sleeps.
				if (i != 0 && connection.status != 0) {
					// Only a status equal to ~arg0 is read, e.g. 64 for the -65 that nextInt
					// passes; any other nonzero status ends the wait without loading.
					if (~connection.status == arg0) {
						source = (FileHandle) connection.result;
						byte[] bytes = new byte[(int) source.getLength(0)];
						int j = 0, flag1 = flag != 0 ? 0 : 1;
						do {
							if (flag1 != 0) {
								if (bytes.length <= j)
									break;
								flag1 = 0;
							}
							int k = source.read(bytes, (byte) -69, j, -j + bytes.length);
							// A read returning -1 throws, and the outer catch discards it, so a
							// short file loads nothing.
							if (~k == 0)
								throw new IOException("EOF");
							j += k;
							flag1 = 1;
						} while (true);
						TileGrid.readTileData(new ByteStream(bytes), false);
					}
					break;
				}
				ThreadUtil.sleep(-1, 1L);
				i = 1;
			} while (true);
		} catch (Exception ex) {
		}
		try {
			if (source == null)
				return;
			source.close((byte) 106);
		} catch (Exception ex) {
		}
	}
	private IsaacRandom() {
	}
	IsaacRandom(int[] arg0) {
		int flag = client.controlFlag;
		resultBuffer = new int[256];
		workBuffer = new int[256];
		int i = 0, flag1 = flag != 0 ? 0 : 1;
		do {
			if (flag1 != 0) {
				// Stops at the seed's length, so words past it stay zero; a seed longer than 256
				// words throws ArrayIndexOutOfBoundsException.
				if (~arg0.length >= ~i)
					break;
				flag1 = 0;
			}
			resultBuffer[i] = arg0[i];
			i++;
			flag1 = 1;
		} while (true);
		scramble(5);
	}
}

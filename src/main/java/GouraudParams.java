/**
 * Shifts the hue, saturation and lightness of three colour rows and writes the result into cached
 * rows. sampleRows recomputes only while the cache is dirty. For each point, computeGradients
 * turns the three inputs into the hue, lightness and saturation fields, the shifts are added,
 * wrapped and clamped, and computeSetupValues turns them back into valueA, valueB and valueC.
 * These instance fields are scratch state shared by the two helpers, so each pair of calls must
 * finish before the next point starts. decode reads the three shifts from a packet.
 */
final class GouraudParams extends BaseTerrain {
	private int valueA;
	private int hueShift;
	static int callCountC;
	private int valueC;
	static Platform lastBuffer;
	static int callCountA;
	private int lightness;
	private int saturation;
	private int lightnessShift;
	private int valueB;
	static int callCountB;
	static int setupCount;
	private int saturationShift = 0;
	private int hue;

	/**
	 * Converts hue, lightness and saturation, all on a 0..4096 scale, back into three
	 * channels in valueA, valueB and valueC. All the odd shift counts reduce to 12 in Java, so
	 * each shift scales by 4096.
	 */
	private final void computeSetupValues(int check, int lightness, int hue, int saturation) {
		if (check != 23451)
			lastBuffer = null;
		setupCount++;
		// With lightness 2048 and saturation 4096: v1 = 2048 * 8192 >> 12 = 4096, and then v2 = 0.
		int v1 = lightness <= 2048 ? (lightness * (4096 + saturation)) >> -377018388 : -(lightness * saturation >> -1341539636) + lightness - -saturation;
		// Same as v1 > 0; lightness 0 makes v1 zero, and the else branch sets all three channels
		// to lightness.
		if (~v1 < -1) {
			hue *= 6;
			int v2 = lightness - (-lightness + v1);
			int v3 = ((v1 - v2) << 617262988) / v1;
			// The sector is 0..5, as the hue is kept below 4096.
			int sector = hue >> 2098532268;
			// v5 is the position inside the current sector, 0..4095.
			int v5 = -(sector << 510114892) + hue;
			int v6 = (v5 * (v1 * v3 >> 1858828140)) >> -1808578100;
			int v7 = v2 - -v6;
			int v8 = -v6 + v1;
			// Continuing with hue 0: sector 0 makes v5 and v6 zero, so valueA = 4096 and valueB =
			// valueC = 0, which recovers the input of the computeGradients example.
			if (~sector == -1) {
				valueA = v1;
				valueC = v2;
				valueB = v7;
			} else if (~sector == -2) {
				valueA = v8;
				valueC = v2;
				valueB = v1;
			} else if (~sector == -3) {
				valueA = v2;
				valueB = v1;
				valueC = v7;
			} else if (~sector == -4) {
				valueA = v2;
				valueC = v1;
				valueB = v8;
			} else if (~sector == -5) {
				valueB = v2;
				valueA = v7;
				valueC = v1;
			} else if (~sector == -6) {
				if (client.debugFlag == 0) {
					valueA = v1;
					valueC = v8;
					valueB = v2;
				} else {
					valueA = v1;
					valueC = v2;
					valueB = v7;
				}
			}
		} else
			valueA = valueC = valueB = lightness;
	}

	/**
	 * For each point, shifts hue by hueShift, lightness by lightnessShift and saturation by
	 * saturationShift, then converts back into out.
	 */
	final int[][] sampleRows(int arg, byte in) {
		int debug = client.debugFlag;
		callCountA++;
		int[][] out = colorCache.getRows(true, arg);
		// Throws ArithmeticException when (-32 - in) / 47 is 0, that is for in from -78 to 14,
		// before the input rows are fetched.
		int check = 72 % ((-32 - in) / 47);
		if (colorCache.dirty) {
			int[][] in2 = getColorInput(0, 65, arg);
			int[] xv = in2[0];
			int[] yv = in2[1];
			int[] zv = in2[2];
			int[] xo = out[0];
			int[] yo = out[1];
			int[] zo = out[2];
			int n = 0;
			boolean first = debug != 0;
			// With debugFlag set, the body runs at least once even when the width is 0.
			while (first || n < TextureSize.width) {
				first = false;
				computeGradients(12288, xv[n], zv[n], yv[n]);
				hue += hueShift;
				lightness += lightnessShift;
				saturation += saturationShift;
				// wrap the hue into 0..4096
				if (debug != 0)
					hue += 4096;
				while (hue < 0)
					hue += 4096;
				if (debug != 0)
					hue -= 4096;
				while (hue >= 4096)
					hue -= 4096;
				// The clamps keep saturation and lightness inside 0..4096, the range
				// computeSetupValues splits at 2048.
				if (saturation < 0)
					saturation = 0;
				if (saturation > 4096)
					saturation = 4096;
				if (lightness < 0)
					lightness = 0;
				if (lightness > 4096)
					lightness = 4096;
				computeSetupValues(23451, lightness, hue, saturation);
				xo[n] = valueA;
				yo[n] = valueB;
				zo[n] = valueC;
				n++;
			}
			return out;
		}
		return out;
	}

	/**
	 * Converts three channels to lightness, saturation and hue, each 0..4096.
	 */
	private final void computeGradients(int check, int d1, int d2, int d3) {
		int debug = client.debugFlag;
		callCountB++;
		int v1 = d1 <= d3 ? d3 : d1;
		int v2 = d3 > d1 ? d1 : d3;
		if (check != 12288)
			lightnessShift = -64;
		// With v1 and v2 as the max and min of d1 and d3, these fold in d2, so v3 is the largest
		// and v4 the smallest of all three.
		int v3 = ~d2 >= ~v1 ? v1 : d2;
		int v4 = ~d2 > ~v2 ? d2 : v2;
		// Example d1 = 4096, d2 = d3 = 0: v3 = 4096, v4 = 0, lightness 2048, v5 4096.
		lightness = (v4 + v3) / 2;
		int v5 = v3 - v4;
		if (v5 > 0) {
			int v6 = ((v3 - d1) << 1862972972) / v5;
			int v7 = ((v3 - d3) << -1522760820) / v5;
			int v8 = ((v3 - d2) << -1374082580) / v5;
			// In the example v3 == d1 and d3 == v4, so v8 = (4096 << 12) / 4096 = 4096 and hue =
			// 24576; dividing by 6 gives 4096, which the wrap in sampleRows turns into 0.
			if (v3 == d1)
				hue = ~d3 == ~v4 ? v8 + 20480 : 4096 + -v7;
			if (v3 != d1 || debug != 0) {
				if (~v3 != ~d3) {
					hue = v4 == d1 ? v7 + 12288 : -v6 + 20480;
					if (debug != 0)
						hue = d2 == v4 ? 4096 - -v6 : -v8 + 12288;
				} else
					hue = d2 == v4 ? 4096 - -v6 : -v8 + 12288;
			}
			hue /= 6;
			if (debug != 0)
				hue = 0;
		} else
			hue = 0;
		// ~lightness <= -4097 means lightness >= 4096; at both ends the divisor would be 0, so
		// saturation is set to 0 instead. Lightness 2048 in the example gives (4096 << 12) / 4096
		// = 4096.
		if (lightness <= 0 || ~lightness <= -4097)
			saturation = 0;
		else
			saturation = (v5 << 1186267468) / (lightness > 2048 ? 8192 - lightness * 2 : 2 * lightness);
	}

	public GouraudParams() {
		super(1, false);
		hueShift = lightnessShift = 0;
	}

	final void decode(int mode, int type, ByteStream packet) {
		int debug = client.debugFlag;
		callCountC++;
		if (type == 2 && debug == 0) {
			// The byte is read as a percentage of 4096, so 50 gives (50 << 12) / 100 = 2048.
			lightnessShift = (packet.readUnsignedByte(false) << 2133356172) / 100;
		} else if (type == 0 || type == 1 || type == 2) {
			if (type != 1)
				hueShift = packet.readUnsignedShort(mode ^ 0xffd);
			if (type == 1 || debug != 0) {
				saturationShift = (packet.readUnsignedByte(false) << -1504561748) / 100;
				if (debug != 0)
					lightnessShift = (packet.readUnsignedByte(false) << 2133356172) / 100;
			}
		}
		// Only mode 4095 leaves hue unchanged.
		if (mode != 4095)
			hue = -73;
	}

	public static void clearCache(int limit) {
		lastBuffer = null;
		// Throws ArithmeticException when (limit - 49) / 60 is 0, that is for limit from -9 to
		// 108, after lastBuffer has already been cleared.
		int check = -14 % ((limit - 49) / 60);
	}
}

final class GouraudParams extends BaseTerrain {
	private int valueA;
	private int deltaM;
	static int callCountC;
	private int valueC;
	static Platform lastBuffer;
	static int callCountA;
	private int posX;
	private int posY;
	private int deltaE;
	private int valueB;
	static int callCountB;
	static int setupCount;
	private int deltaH = 0;
	private int angle;

	/**
	 * Converts hue d2, lightness d1 and saturation d3, all on a 0..4096 scale, back into three
	 * channels in valueA, valueB and valueC. All the odd shift counts reduce to 12 in Java, so
	 * each shift scales by 4096.
	 */
	private final void computeSetupValues(int ___, int d1, int d2, int d3) {
		if (___ != 23451)
			lastBuffer = null;
		setupCount++;
		// With d1 = 2048 and d3 = 4096: v1 = 2048 * 8192 >> 12 = 4096, and then v2 = 0.
		int v1 = d1 <= 2048 ? (d1 * (4096 + d3)) >> -377018388 : -(d1 * d3 >> -1341539636) + d1 - -d3;
		// True only when v1 > 0. Otherwise all three channels equal the lightness.
		if (~v1 < -1) {
			d2 *= 6;
			int v2 = d1 - (-d1 + v1);
			int v3 = ((v1 - v2) << 617262988) / v1;
			// The sector is 0..5, as the hue is kept below 4096.
			int v4 = d2 >> 2098532268;
			int v5 = -(v4 << 510114892) + d2;
			int v6 = (v5 * (v1 * v3 >> 1858828140)) >> -1808578100;
			int v7 = v2 - -v6;
			int v8 = -v6 + v1;
			int _v4 = v4;
			if (~_v4 == -1) {
				valueA = v1;
				valueC = v2;
				valueB = v7;
			} else if (~_v4 == -2) {
				valueA = v8;
				valueC = v2;
				valueB = v1;
			} else if (~_v4 == -3) {
				valueA = v2;
				valueB = v1;
				valueC = v7;
			} else if (~_v4 == -4) {
				valueA = v2;
				valueC = v1;
				valueB = v8;
			} else if (~_v4 == -5) {
				valueB = v2;
				valueA = v7;
				valueC = v1;
			} else if (~_v4 == -6) {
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
			valueA = valueC = valueB = d1;
	}

	/**
	 * For each point, shifts hue by deltaM, lightness by deltaE and saturation by deltaH, then
	 * converts back into out.
	 */
	final int[][] sampleRows(int arg, byte in) {
		int debug = client.debugFlag;
		callCountA++;
		int[][] out = colorCache.getRows(true, arg);
		// Throws ArithmeticException when in is from -78 to 14, because the divisor is then 0.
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
			while (first || n < TextureSize.width) {
				first = false;
				// The argument order (x, z, y) sets which channel becomes d1, d2 and d3.
				computeGradients(12288, xv[n], zv[n], yv[n]);
				angle += deltaM;
				posX += deltaE;
				posY += deltaH;
				// wrap the angle into 0..4096
				if (debug != 0)
					angle += 4096;
				while (angle < 0)
					angle += 4096;
				if (debug != 0)
					angle -= 4096;
				while (angle >= 4096)
					angle -= 4096;
				// Saturation and lightness are clamped, not wrapped, unlike hue.
				if (posY < 0)
					posY = 0;
				if (posY > 4096)
					posY = 4096;
				if (posX < 0)
					posX = 0;
				if (posX > 4096)
					posX = 4096;
				computeSetupValues(23451, posX, angle, posY);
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
	 * Converts three channels to lightness (posX), saturation (posY) and hue (angle), each
	 * 0..4096.
	 */
	private final void computeGradients(int ___, int d1, int d2, int d3) {
		int debug = client.debugFlag;
		callCountB++;
		int v1 = d1 <= d3 ? d3 : d1;
		int v2 = d3 > d1 ? d1 : d3;
		if (___ != 12288)
			deltaE = -64;
		// ~a >= ~b means a <= b, so v3 is the maximum and v4 the minimum.
		int v3 = ~d2 >= ~v1 ? v1 : d2;
		int v4 = ~d2 > ~v2 ? d2 : v2;
		posX = (v4 + v3) / 2;
		int v5 = v3 - v4;
		if (v5 > 0) {
			int v6 = ((v3 - d1) << 1862972972) / v5;
			int v7 = ((v3 - d3) << -1522760820) / v5;
			int v8 = ((v3 - d2) << -1374082580) / v5;
			if (v3 == d1)
				angle = ~d3 == ~v4 ? v8 + 20480 : 4096 + -v7;
			if (v3 != d1 || debug != 0) {
				if (~v3 != ~d3) {
					angle = v4 == d1 ? v7 + 12288 : -v6 + 20480;
					if (debug != 0)
						angle = d2 == v4 ? 4096 - -v6 : -v8 + 12288;
				} else
					angle = d2 == v4 ? 4096 - -v6 : -v8 + 12288;
			}
			// The hue sums span 0..24576, and dividing by 6 maps them to 0..4096.
			angle /= 6;
			if (debug != 0)
				angle = 0;
		} else
			angle = 0;
		// Lightness at 0 or 4096 would make the divisor 0, so saturation is forced to 0.
		if (posX <= 0 || ~posX <= -4097)
			posY = 0;
		else
			posY = (v5 << 1186267468) / (posX > 2048 ? 8192 - posX * 2 : 2 * posX);
	}

	public GouraudParams() {
		super(1, false);
		deltaM = deltaE = 0;
	}

	final void decode(int mode, int type, ByteStream packet) {
		int debug = client.debugFlag;
		callCountC++;
		// A value is percent-scaled: 50 becomes (50 << 12) / 100 = 2048.
		if (type == 2 && debug == 0) {
			deltaE = (packet.readUnsignedByte(false) << 2133356172) / 100;
		} else if (type == 0 || type == 1 || type == 2) {
			if (type != 1)
				deltaM = packet.readUnsignedShort(mode ^ 0xffd);
			if (type == 1 || debug != 0) {
				deltaH = (packet.readUnsignedByte(false) << -1504561748) / 100;
				if (debug != 0)
					deltaE = (packet.readUnsignedByte(false) << 2133356172) / 100;
			}
		}
		if (mode != 4095)
			angle = -73;
	}

	public static void clearCache(int limit) {
		lastBuffer = null;
		// Throws ArithmeticException for limit from -10 to 108.
		int check = -14 % ((limit - 49) / 60);
	}
}

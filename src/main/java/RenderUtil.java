/**
 * Static helpers for flag masks and tests, frame speed selection and Base64 output sizing, plus
 * counters and shared caches created at class load.
 */
final class RenderUtil {
	static final int getTypeMask(int flags, boolean temp) {
		return maskFlags(flags, temp);
	}
	static int placeTotal;
	static int transparentCount;
	static int modeChanges;
	static int scaleSteps;
	static int checkCount;
	static int maskCount;
	static LruCache vertexPool;
	static IntCache textureCache;
	static int[] signs;
	static int lastMode;

	static {
		vertexPool = new LruCache(8);
		textureCache = new IntCache(26, 7);
		signs = new int[] { 1, -1, -1, 1 };
		lastMode = -50;
	}

	public static void resetPools(int mode) {
		textureCache = null;
		signs = null;
		mode = -76 / ((-40 - mode) / 63);
		vertexPool = null;
	}

	static final int maskFlags(int flags, boolean temp) {
		if (temp) {
			resetPools(-50);
		}
		maskCount++;
		// The shift count 464282571 uses only its low five bits, 11, so for example flags 0x800
		// gives 1.
		return (flags & 0x3f9af) >> 464282571;
	}

	static final boolean hasFlag15(int flags, int temp, int off) {
		transparentCount++;
		if (temp != 0) {
			return false;
		}
		// Any temp other than 0 returns false without testing bit 0x8000.
		return (flags & 0x8000) != 0;
	}

	/**
	 * Maps 37, 50, 75, 100 and 200 fps to speeds 3, 4, 6, 8 and 16; any other rate leaves
	 * FrameTiming.speed as it was.
	 */
	static final void setFrameRate(boolean temp, int fps) {
		RenderState.mode = -1;
		if (~fps == -38) {
			FrameTiming.speed = 3.0F;
		} else if (fps == 50) {
			FrameTiming.speed = 4.0F;
		} else if (fps == 75) {
			FrameTiming.speed = 6.0F;
		} else if (fps == 100) {
			FrameTiming.speed = 8.0F;
		} else if (~fps == -201) {
			FrameTiming.speed = 16.0F;
		}

		modeChanges++;
		RenderState.mode = -1;
		if (!temp) {
			lastMode = -59;
		}
	}

	static final boolean hasSpecialFlags(int flags, int temp, int off) {
		checkCount++;
		if (off != -1) {
			decodeBase64((byte) 57, null);
		}
		// The non-short-circuit | always runs PrimaryFlags.matches; the result is also true when
		// any bit of 0x70000 is set or when SecondaryFlags matches.
		return PrimaryFlags.matches(flags, 47, temp) | ~(flags & 0x70000) != -1
				|| SecondaryFlags.matches(flags, (byte) 117, temp);
	}

	/**
	 * Returns an empty array for an empty string, and null unless temp is 8.
	 */
	static final byte[] decodeBase64(byte temp, String src) {
		placeTotal++;
		int len = src.length();
		if (~len == -1) {
			return new byte[0];
		} else {
			// Rounds the length up to a multiple of four; for example, a length of 6 gives 8, or 6
			// output bytes before trimming.
			int adjust = len - -3;
			adjust &= -4;
			int outLen = adjust / 4 * 3;
			if (temp != 8) {
				return null;
			}
			// drop the bytes covered by missing or padding characters
			if (-2 + adjust >= len || ~ActorLink.decodeChar(-1, src.charAt(adjust - 2)) == 0) {
				outLen -= 2;
			} else if (~(-1 + adjust) <= ~len
					|| ActorLink.decodeChar(-1, src.charAt(-1 + adjust)) == -1) {
				outLen--;
			}
			byte[] result = new byte[outLen];
			VertexBuffer.decodeBase64(result, false, 0, src);
			return result;
		}
	}
}

/**
 * Turns a single-channel terrain input into a binary mask: decode reads the lower and upper bounds
 * from a stream, and sampleRow writes 4096 for each input value inside that inclusive range and 0
 * for each value outside it.
 */
final class AlphaMaskBuilder extends BaseTerrain {
	
	private int minAlpha = 0;
	
	private int maxAlpha = 4096;
	
	static int initCount;
	
	static int buildCount;
	
	static float scaleFactor;

	static IntCache palette = new IntCache(86, 2);
	
	static int updateCount;
	
	static int timeout = -1;
	
	static int pendingIndex = -1;
	
	final void decode(int value, int mode, ByteStream stream) {
		int flag = client.controlFlag;
		int kind = mode;
		block: {
			// ~kind != -1 means kind is not 0. Mode 0 reads minAlpha, and mode 1 reads only
			// maxAlpha unless the control flag is set, in which case it reads both.
			if (~kind != -1) {
				if (kind != 1) {
					break block;
				}
				if (flag == 0) {
					maxAlpha = stream.readValue((byte) -121);
					break block;
				}
			}
			minAlpha = stream.readValue((byte) -123);
			if (flag != 0) {
				maxAlpha = stream.readValue((byte) -121);
			}
		}
		if (value != 4095)
			return;
		updateCount++;
	}
	
	final int[] sampleRow(byte token, int mode) {
		int flag = client.controlFlag;
		buildCount++;
		int[] mask = monoRows.getRow(mode, (byte)26);
		if (monoRows.dirty) {
			int[] source = getMonoInput(0, -1090477337, mode);
			int index = 0;
			int loop;
			if (flag != 0) {
				loop = 0;
			} else {
				loop = 1;
			}
			while (true) {
				if (loop != 0) {
					if (~TextureSize.width >= ~index)
						break;
					loop = 0;
				} else {
					int value3 = source[index];
					// With the default bounds 0 and 4096, an input of 2000 gives 4096 and an input
					// of -5 gives 0.
					mask[index] = (value3 >= minAlpha && value3 <= maxAlpha) ? 4096 : 0;
					index++;
					loop = 1;
				}
			}
		}		
		int unused = -128 % ((56 - token) / 41);
		return mask;
	}

	
	public static void reset(byte b) {
		palette = null;
		if (b <= 89) {
			timeout = 30;
		}
	}

	public AlphaMaskBuilder() {
		super(1, true);
	}

}

package server;

/**
 * The stand-in server's side of the game connection's cipher: the ISAAC generator the client
 * seeds from the four ints of its login block (IsaacRandom), handing out its words from the
 * last of each block of 256 down to the first, as the client's does.
 */
final class Isaac {
	private final int[] memory = new int[256];
	private final int[] results = new int[256];
	private int a;
	private int b;
	private int c;
	private int left;

	Isaac(int[] seeds) {
		System.arraycopy(seeds, 0, results, 0, seeds.length);
		int[] s = new int[8];
		java.util.Arrays.fill(s, 0x9e3779b9);
		for (int i = 0; i < 4; i++) {
			mix(s);
		}
		for (int pass = 0; pass < 2; pass++) {
			int[] source = pass == 0 ? results : memory;
			for (int j = 0; j < 256; j += 8) {
				for (int k = 0; k < 8; k++) {
					s[k] += source[j + k];
				}
				mix(s);
				System.arraycopy(s, 0, memory, j, 8);
			}
		}
		generate();
		left = 256;
	}

	private static void mix(int[] s) {
		s[0] ^= s[1] << 11; s[3] += s[0]; s[1] += s[2];
		s[1] ^= s[2] >>> 2; s[4] += s[1]; s[2] += s[3];
		s[2] ^= s[3] << 8; s[5] += s[2]; s[3] += s[4];
		s[3] ^= s[4] >>> 16; s[6] += s[3]; s[4] += s[5];
		s[4] ^= s[5] << 10; s[7] += s[4]; s[5] += s[6];
		s[5] ^= s[6] >>> 4; s[0] += s[5]; s[6] += s[7];
		s[6] ^= s[7] << 8; s[1] += s[6]; s[7] += s[0];
		s[7] ^= s[0] >>> 9; s[2] += s[7]; s[0] += s[1];
	}

	private void generate() {
		b += ++c;
		for (int j = 0; j < 256; j++) {
			int x = memory[j];
			switch (j & 3) {
			case 0: a ^= a << 13; break;
			case 1: a ^= a >>> 6; break;
			case 2: a ^= a << 2; break;
			default: a ^= a >>> 16; break;
			}
			a += memory[(j + 128) & 0xff];
			int y = memory[(x & 0x3fc) >> 2] + a + b;
			memory[j] = y;
			b = results[j] = memory[(y >> 8 & 0x3fc) >> 2] + x;
		}
	}

	int next() {
		if (left == 0) {
			generate();
			left = 256;
		}
		return results[--left];
	}
}

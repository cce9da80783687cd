/** The mode the frame runs in when it is the live one (news and sound choices compare WindowLocator.frameState to it). */
final class HostMode {
	static LiveState current = CubeMapTexture2.liveState;
	/** The group of the song to play next (LoginSession.configureDisplay, NodeCache2.applyState). */
	static int mode;
	/** The music volume set while a fade runs (DialogManager.setSelection); the fade does not apply it. */
	static int selection;

	/**
	 * Fills output (width by height by depth bytes, x fastest) with smooth value noise of the given
	 * octaves from octave start: each octave doubles the frequency and halves the amplitude. offset
	 * seeds the lattice; the source is not read.
	 */
	static final void render(int height, float scaleY, float scaleX, float frequency, int depth, int offset, int octaves, int start,
			float scaleZ, MovementUtil source, float amplitude, byte[] output, int width) {
		int index = 0;
		for (int z = 0; z < depth; z++) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					float sum = 0.0F;
					float octaveAmplitude = amplitude;
					float octaveFrequency = frequency * (1 << start);
					for (int octave = 0; octave < octaves; octave++) {
						sum += octaveAmplitude * noise(offset, x * scaleX * octaveFrequency / width, y * scaleY * octaveFrequency / height,
								z * scaleZ * octaveFrequency / Math.max(depth, 1));
						octaveAmplitude /= 2.0F;
						octaveFrequency *= 2.0F;
					}
					int value = (int) (128.0F + sum * 127.0F);
					output[index++] = (byte) (value < 0 ? 0 : value > 255 ? 255 : value);
				}
			}
		}
	}

	/** Trilinear value noise in -1..1 on an integer lattice. */
	private static float noise(int seed, float x, float y, float z) {
		int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
		float fx = x - x0, fy = y - y0, fz = z - z0;
		float result = 0.0F;
		for (int corner = 0; corner < 8; corner++) {
			int dx = corner & 1, dy = corner >> 1 & 1, dz = corner >> 2;
			float weight = (dx == 0 ? 1 - fx : fx) * (dy == 0 ? 1 - fy : fy) * (dz == 0 ? 1 - fz : fz);
			result += weight * lattice(seed, x0 + dx, y0 + dy, z0 + dz);
		}
		return result;
	}

	private static float lattice(int seed, int x, int y, int z) {
		int hash = seed + x * 374761393 + y * 668265263 + z * 1274126177;
		hash = (hash ^ hash >>> 13) * 1274126177;
		return ((hash ^ hash >>> 16) & 0xffff) / 32767.5F - 1.0F;
	}
}

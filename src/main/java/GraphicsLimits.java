/** Memory limits on graphics options. */
final class GraphicsLimits {
	/** The highest multisample level (sampleLevel) that maxMemory megabytes allow (6025, 6134). */
	static final int maxSamples(int maxMemory, int check) {
		if (maxMemory < 96) {
			return 0;
		}
		if (maxMemory < 128) {
			return 1;
		}
		return maxMemory < 256 ? 2 : 3;
	}
}

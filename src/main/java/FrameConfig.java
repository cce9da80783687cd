/**
 * The client's local error log.
 */
final class FrameConfig {
	/** The second of the three values that component op 1302 accepts; StateHolder2.pendingCount and ModeValues.thirdMode are the others. */
	static int altMode = 1;
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	/** The volume of the song to play next. */
	static int scale;

	final boolean matches(FrameConfig other, byte check) {
		return this == other;
	}
	static final void logError(int check, String text) {
		System.out.println("Error: " + text);
	}
}

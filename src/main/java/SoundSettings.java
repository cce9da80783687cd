// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class SoundSettings {
	/** Per-sound levels that scripts read (3305) and the client clears. */
	static int[] levels = new int[2048];
	static IntCache lookup;
}

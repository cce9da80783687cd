// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class SoundSettings {
	/** The player's current skill levels, parallel to BaseEffect.values (3305). */
	static int[] levels = new int[25];
	static IntCache lookup;
}

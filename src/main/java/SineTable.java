/**
 * Sine over 256 steps of a full turn, scaled by 4096 (TrigTables2.initTrigTables builds it; the
 * cosine is TileLoader.lookup).
 */
final class SineTable {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	static int[] sine;
}

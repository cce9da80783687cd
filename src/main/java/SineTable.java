/**
 * Sine over 256 steps of a full turn, scaled by 4096 (TrigTables2.initTrigTables builds it; the
 * cosine is TileLoader.lookup).
 */
final class SineTable {
	static int[] sine;
}

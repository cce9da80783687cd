/**
 * Sine over 256 steps of a full turn, scaled by 4096 (TrigTables2.initTrigTables builds it; the
 * cosine is TileLoader.lookup).
 */
final class SineTable {
	// The server packet that opens a root interface: its group (a short), after a size short. No file
	// names its opcode or size; these are this project's choice, and the stand-in follows them (MemoryCleaner.poll).
	static IntCache intCache = new IntCache(81, -2);
	static int[] sine;
}

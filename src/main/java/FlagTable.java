/** A second ring of 32 timings beside GameShell.frameTimes, cleared with it (TileRenderer2.clearBuffers). */
final class FlagTable {
	static long[] bitFlags = new long[32];
}

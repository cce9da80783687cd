/**
 * Facing angle (0..16383, 0 south, 4096 west, 8192 north, 12288 east) of each of the eight
 * walking directions, in step order NW, N, NE, W, E, SW, S, SE.
 */
final class AngleTable {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	static int[] directions = { 6144, 8192, 10240, 4096, 12288, 2048, 0, 14336 };
}

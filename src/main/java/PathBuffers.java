/**
 * The routers' ring queue of x tiles (TileRenderer3.scratchBuffer holds the z tiles).
 */
final class PathBuffers {
	static int[] queueX = new int[4096];
}

/**
 * The particles (ZoomLevels) standing on one scene tile (ChainNode.objRef), and the depth span
 * that the tile covers on screen while it is drawn (hasDepthRange, minDepth, maxDepth).
 */
final class ClipRegion {
	// The wall type bit of each rotation for diagonal wall types 1 and 3 (BufferPool.sizes holds the straight ones).
	static int[] offsets = {16, 32, 64, 128};
	ParticleList entries = new ParticleList();
	// Cleared with the list whenever the tile key changes (Projectile).
	boolean closed;
	boolean hasDepthRange;
	int minDepth;
	int maxDepth;
}

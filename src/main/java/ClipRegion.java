/**
 * The particles (ZoomLevels) standing on one scene tile (ChainNode.objRef), and the depth span
 * that the tile covers on screen while it is drawn (active, minDepth, maxDepth).
 */
final class ClipRegion {
	ParticleList entries = new ParticleList();
	// Cleared with the list whenever the tile key changes (Projectile).
	boolean closed;
	boolean active;
	int minDepth;
	int maxDepth;
}

/**
 * Depth sorting of particles (TileSceneRenderer): a depth range above 1600 is scaled down until it
 * fits in 1 << (bucketBits - 1) buckets.
 */
final class DepthConstants {
	static int bucketBits = 11;
}

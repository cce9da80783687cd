/**
 * The most particles a frame keeps spawning for, by particle detail level (ScaleFilter.version,
 * 0 to 2). The first commit holds no such table; these limits are chosen here, within the
 * 8192 particles that one system keeps.
 */
final class DetailLimits {
	static int[] maxParticles = { 2048, 4096, 8192 };
}

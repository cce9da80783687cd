/**
 * Particles taken out of the scene, kept for reuse: a ring of 1024 (CameraScroller.initialize
 * makes it). Projectile.unlink writes at nextSlot, overwriting the oldest when the ring is full;
 * ParticleEmitter2.emit reuses from TrigTables.poolCursor while it lags behind nextSlot.
 */
final class ProjectilePool {
	static Projectile[] pool;
	static int nextSlot;
}

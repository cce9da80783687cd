/** A projectile of the zone packets in the queue of live projectiles (WorldQueues.sharedPool). */
final class ProjectileNode extends CacheNode2 {
	Projectile2 projectile;

	ProjectileNode(Projectile2 projectile) {
		this.projectile = projectile;
	}
}

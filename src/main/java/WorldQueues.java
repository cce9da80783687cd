/** The projectiles that the zone packets started (ProjectileNode), oldest first. */
final class WorldQueues {
	static ActorUpdater sharedPool = new ActorUpdater();
}

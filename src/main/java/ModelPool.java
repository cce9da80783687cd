/**
 * Models given back for reuse.
 */
final class ModelPool {
	static ActorUpdater freeList = new ActorUpdater();
}

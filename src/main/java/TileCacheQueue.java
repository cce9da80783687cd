/** The map elements waiting for their definition to load (TileGrid3.findCachedEntry takes them off in turn). */
final class TileCacheQueue {
	static ActorUpdater entries;
}

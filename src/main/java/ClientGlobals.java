/**
 * Client-wide holders that actor drawing reads: the sequence loader, the player table keyed by
 * player index, the memory size in megabytes and the target's x tile.
 */
final class ClientGlobals {
	static AnimationLoader musicPlayer;
	static NodeCache playerTable = new NodeCache(2048);
	static int capacity;
	static int sentinel;
}

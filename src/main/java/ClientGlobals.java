/**
 * Client-wide holders that actor drawing reads: the sequence loader, the memory size in megabytes
 * and the target's x tile.
 */
final class ClientGlobals {
	static AnimationLoader musicPlayer;
	static int capacity;
	static int sentinel;
}

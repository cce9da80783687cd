/**
 * The object that TerrainRegion.sharedCache holds (nothing reads it yet); its static is a server
 * packet type of TextureLoader's list whose opcode the files don't give.
 */
final class CacheStore {
	static IntCache intCache;
}

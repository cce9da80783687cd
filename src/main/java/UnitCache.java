/** A value that TileKey.clearReferences drops with the other statics; no file reads it. */
final class UnitCache {
	static Object cache;
}

/**
 * An entry of TileRenderer2.cachedTiles; the array is only ever dropped, so entries carry nothing.
 */
final class CachedTile {
}

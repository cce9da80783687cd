/**
 * A world-map marker: a map element (CharTable id) at a map tile, with the screen position it was
 * last drawn at.
 */
final class TileCache extends CacheNode2 {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache cache6;

	// TerrainLightmap's name for MapArea.setPlaneSize (the dynamic region's map size).
	static final void setPlaneSize(int check, int sizeIndex) {
		MapArea.setPlaneSize((byte) check, sizeIndex);
	}

	// StaticElementLoader's name for Bzip2Decoder.addObjectSprites: rebuilds a tile's item stack.
	static final void clear(int level, int x, int token, int y) {
		Bzip2Decoder.addObjectSprites(level, x, token, y);
	}
	int lastIndex;
	int tileX;
	int tileY;
	int tileWidth;
	int visibleCount;
	boolean highlighted;

	TileCache(int lastIndex) {
		this.lastIndex = lastIndex;
	}
}

/**
 * One item lying on a tile, kept in its tile's ItemPile.
 */
final class GroundItem extends CacheNode2 {
	static ColorTexture[] mapTextures;
	int itemId;
	int amount;

	GroundItem(int itemId, int amount) {
		this.itemId = itemId;
		this.amount = amount;
	}
}

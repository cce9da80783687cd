/**
 * The alternate name-label config ids (ConfigRecord opcode 5), which ActorEntity uses in place of
 * TileDrawer.flagBuffer for actors whose flag bits are 1.
 */
final class Texture {
	static int[] idList;
}

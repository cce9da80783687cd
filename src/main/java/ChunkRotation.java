/**
 * Chunk rotation for region copies: the new x of tile (x, z) of an 8x8 chunk turned by
 * rotation quarter turns (CollisionMap.rotateRow gives its z).
 */
final class ChunkRotation {
	static final int rotateColumn(int rotation, int x, int z, boolean check) {
		return CollisionMap.rotateTileX(x, z, check, rotation);
	}
}

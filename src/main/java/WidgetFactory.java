/** The luminance pixel layout (GL 6409), beside CacheIndex.alphaFormat and the others; and a server packet type of TextureLoader.getLookupTable whose opcode and size no code names. */
final class WidgetFactory {
	// The first entity of a tile's chain that is of the given type; null for none.
	static final AnimationFrame getObject(int plane, int x, int z, Class<?> type) {
		ChainNode node = ValueResolver.levelData[plane][x][z];
		if (node == null) {
			return null;
		}
		for (LinkedNode link = node.chainHead; link != null; link = link.next) {
			if (type.isInstance(link.entity)) {
				return link.entity;
			}
		}
		return null;
	}

	static FaultSentinel queue = new FaultSentinel(1);
	static IntCache spriteTable;

	/**
	 * Whether a walker of sizeA by sizeB tiles at (x, y) overlaps the width by length area at
	 * (destX, destY) (TileDefinition's route search, target type -3).
	 */
	static final boolean rectsOverlap(int sizeA, int destX, int width, int y, int destY, int x, int check, int length, int sizeB) {
		return x < destX + width && destX < x + sizeA && y < destY + length && destY < y + sizeB;
	}

	/** The first object of the given type whose origin is the tile (plane, x, z), or null. */
	static final AnimationFrame findObject(int plane, int x, int z, Class type) {
		ChainNode chain = ValueResolver.levelData[plane][x][z];
		if (chain == null) {
			return null;
		}
		for (LinkedNode node = chain.chainHead; node != null; node = node.next) {
			AnimationFrame frame = node.entity;
			if (type.isAssignableFrom(frame.getClass()) && frame.originY == x && frame.originX == z) {
				return frame;
			}
		}
		return null;
	}
}

/**
 * Key of a rendered item icon in ModelCache's sprite cache: the item, the stack amount, the
 * drawing style and the canvas it was drawn for.
 */
final class ModelKey extends ResourceKey {
	int itemId;
	int amount;
	int outline;
	int shadow;
	int style;
	int canvasId;
	boolean hasModifier;

	final long getKey(int check) {
		// Keys may collide; matches tells the entries of one long key apart.
		long key = (long) itemId << 32 | amount & 0xffffffffL;
		key ^= (long) (outline * 31 + shadow) * 31 + style << 16;
		return key ^ (long) canvasId << 56 ^ (hasModifier ? 1L << 63 : 0L);
	}

	final boolean matches(ResourceKey key, int check) {
		ModelKey other = (ModelKey) key;
		return other.itemId == itemId && other.amount == amount && other.outline == outline && other.shadow == shadow
				&& other.style == style && other.canvasId == canvasId && other.hasModifier == hasModifier;
	}
}

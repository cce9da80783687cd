/**
 * The targeting mode that a component's op starts (WidgetRenderer2.flagged while it lasts): which
 * kinds of entity it targets, and the param an entity must differ in to be offered.
 */
final class InputState2 {
	/**
	 * Menu entry data for a loc: its id in the high half (what TierThreeCheck's entries read back),
	 * and tile x, tile y, shape and rotation in the low half.
	 */
	static final long objectKey(int check, int x, Disposable object, int y) {
		return (long) object.getId(-5582) << 32 | (x & 0x7f) | (y & 0x7f) << 7 | (object.getType((byte) 64) & 0x1f) << 14
				| (object.getConfig(20377) & 3) << 20;
	}
	/**
	 * Bits of the entity kinds that can be targeted: 1 ground item, 2 npc, 4 object, 8 player,
	 * 0x10 the local player, 0x20 component, 0x40 tile.
	 */
	static int targetFlags;
	/** -1 when any entity of those kinds can be targeted. */
	static int targetParam = -1;
	/** When the mouse last moved, in milliseconds. */
	static long lastMoveTime;
}

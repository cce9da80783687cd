/**
 * Menu opcodes that target a ground item, whose entry data is the item id: options 2, 59, 3, 23
 * and 6, use (47) and examine (1010).
 */
final class TierTwoCheck {
	// Holders kept under this name: the draw cycle whose components mark their texture flag when
	// they change (CollisionBox.markVisible: a component's exactAnchor, -1 until drawn, so 0 before
	// any cycle) and the quick-chat part kind whose text comes from a table (the type-0 parts,
	// which carry choices).
	static int anchorValue = 0;
	static SlotType primaryKind = FirstSlotOwner.slotType;
	static final boolean matches(int opcode, int check) {
		return opcode == 2 || opcode == 59 || opcode == 3 || opcode == 23 || opcode == 6 || opcode == 47
				|| opcode == 1010;
	}
}

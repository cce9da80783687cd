/**
 * Menu opcodes that target a ground item, whose entry data is the item id: options 2, 59, 3, 23
 * and 6, use (47) and examine (1010).
 */
final class TierTwoCheck {
	// Holders kept under this name: the component id whose anchor marks its texture flag
	// (CollisionBox.markVisible) and the quick-chat part kind whose text comes from a table (the
	// type-0 parts, which carry choices). A component's anchor stays -1 while no draw pass records
	// one, so the holder starts at 0, which none holds.
	static int anchorValue;
	static SlotType primaryKind = FirstSlotOwner.slotType;
	static final boolean matches(int opcode, int check) {
		return opcode == 2 || opcode == 59 || opcode == 3 || opcode == 23 || opcode == 6 || opcode == 47
				|| opcode == 1010;
	}
}

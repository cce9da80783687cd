/** Holds quick-chat part kind 2 (see ClientStateProbe.buildTableList). */
final class ThirdSlotOwner {
	static SlotType slotType = new SlotType(2);
}

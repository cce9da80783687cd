/** Holds quick-chat part kind 1 (see ClientStateProbe.buildTableList). */
final class SecondSlotOwner {
	static SlotType slotType = new SlotType(1);
}

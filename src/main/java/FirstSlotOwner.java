/** Holds quick-chat part kind 0 (see ClientStateProbe.buildTableList). */
final class FirstSlotOwner {
	static SlotType slotType = new SlotType(0);
}

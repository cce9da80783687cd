/** Holds quick-chat part kind 5 (see ClientStateProbe.buildTableList). */
final class SixthSlotOwner {
	static SlotType slotType = new SlotType(5);
}

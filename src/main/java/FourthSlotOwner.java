/** Holds quick-chat part kind 3 (see ClientStateProbe.buildTableList). */
final class FourthSlotOwner {
	static SlotType slotType = new SlotType(3);
}

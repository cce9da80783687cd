/** Holds quick-chat part kind 4 (see ClientStateProbe.buildTableList). */
final class FifthSlotOwner {
	static SlotType slotType = new SlotType(4);
}

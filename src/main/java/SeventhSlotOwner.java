/** Holds quick-chat part kind 6 (see ClientStateProbe.buildTableList). */
final class SeventhSlotOwner {
	static SlotType slotType = new SlotType(6);
}

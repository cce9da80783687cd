/** Holds quick-chat part kind 8 (see ClientStateProbe.buildTableList). */
final class NinthSlotOwner {
	static SlotType slotType = new SlotType(8);
}

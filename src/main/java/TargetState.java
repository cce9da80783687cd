final class TargetState {
	/** Slot of the item that targeting started from; -1 when none (MenuEntry.handleSelection). */
	static int selectedSlot = -1;
}

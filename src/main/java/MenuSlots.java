/** The 100 slots that MouseHandler.lookupSlot reads from. */
final class MenuSlots {
	static MenuEntry[] entries = new MenuEntry[100];
}

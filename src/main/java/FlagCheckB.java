final class FlagCheckB {
	/** How many key records of ModelData.cache8 the key packet sends (Keyboard.swapInputQueues). */
	static int entryCount;
	/** Cleared with ViewCell.eventCount once the console has read the frame's presses. */
	static int pending;
}

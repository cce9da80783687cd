final class FlagCheckB {
	/** How many key records of ModelData.cache8 the key packet sends (Keyboard.swapInputQueues). */
	static int entryCount;
}

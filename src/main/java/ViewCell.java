final class ViewCell {
	/** How many key presses of SpriteCache.objectPool the frame holds (Keyboard.swapInputQueues). */
	static int eventCount;
	/** When the last click that the click packet reported came. */
	static long lastClickTime;
}

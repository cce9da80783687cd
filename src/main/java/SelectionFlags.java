/** Whether a component was picked this frame; the game tick clears it. */
final class SelectionFlags {
	static boolean selected;
}

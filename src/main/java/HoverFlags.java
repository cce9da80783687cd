/** Whether a component took the pointer this frame; the game tick clears it. */
final class HoverFlags {
	static boolean hovered;
}

/** The sprite (archive 8) of the menu frame's corners; -1 until named, and the frame is drawn without it. */
final class CornerSpriteIds {
	static int cornerSpriteId = -1;
}

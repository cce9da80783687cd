/** The sprite (archive 8) of the menu frame's sides; -1 until named, and the frame is drawn without it. */
final class SpriteIds {
	static int pixelCount = -1;
}

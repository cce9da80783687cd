/** The map position of the view's top-left corner (RsaKeys.setOffsets measures from it). */
final class Viewport {
	/** The largest game view width that scripts allow (6202). */
	static short maxWidth = 32767;
	/** The open modal interface, -1 for none (6700, 6701). */
	static int modalInterface = -1;
	static int originX;
	static int originY;
}

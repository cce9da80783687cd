/** The pointer's map y relative to the view origin (RsaKeys.setOffsets). */
final class PointerState {
	static int relativeY;
}

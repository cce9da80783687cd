/** The pointer's map x relative to the view origin (RsaKeys.setOffsets). */
final class PointerOffsets {
	static int relativeX;
}

/** Scripted camera look-at: height above the ground. */
final class SliceInfo {
	static int sliceCount;
}

/** How many entries of FrameStore.frames are in use. */
final class FrameList {
	static int count;
}

/** Entries whose facing target LinkedNode2.resetState clears; FrameList.count are in use. */
final class FrameStore {
	static FrameStore[] frames = new FrameStore[0];
	FrameState frameState;
}

/** How many entries of FrameStore.frames are in use. */
final class FrameList {
	/** Dropped by TileKey.clearReferences; no file reads it. */
	static Object list;
	static int count;
}

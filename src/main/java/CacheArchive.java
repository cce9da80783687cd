/** The world of each friend in DisplayNames.primary; 0 when the friend is offline. */
final class CacheArchive {
	/** Frames since the drift counters last had a chance to move (GlVertexBuffer.processFrame). */
	static int driftTimer;
	// The near-side walls of a tile, drawn after its contents: the rest of PathFlag.sideMasks.
	static byte[] wallMasks = new byte[] {(byte) 236, (byte) 200, (byte) 217, 100, 0, (byte) 145, 118, 50, (byte) 179};
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	static int[] values = new int[200];
	// Reset with the projectile and player tables when a session starts (CameraScroller.initialize).
	static int loadedCount;
}

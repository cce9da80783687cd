// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class Settings2 {
	static IntCache intCache;
	// The camera yaw speed that the arrow keys set; the camera updates turn by it, and it halves
	// every game tick unless ConfigRecord.loaded was set.
	static float driftRate;
	/** This frame's mouse presses, the first of which the game tick sends (MotionQueue.collect). */
	static ActorUpdater clickQueue = new ActorUpdater();
}

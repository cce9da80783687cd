/** The camera's yaw, 0..16383; storedY is the value SceneState keeps while FrameTransform.iterationCount is 2. */
final class CameraYaw {
	static int value;
	static int storedY;
	static IntCache intCache;
	// As a loading-screen stage (WidgetGroup): its element specs, and the percentage
	// (PacketWriter.counter) the stage waits for.
	StateProvider[] entries;
	int requiredCount;
}

/** The camera's yaw, 0..16383; storedY is the value SceneState keeps while FrameTransform.iterationCount is 2. */
final class CameraYaw {
	static int value;
	static int storedY;
	static IntCache intCache;
}

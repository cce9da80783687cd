/** Script control of the camera angles. */
final class CameraAngle {
	/** Sets the camera pitch and yaw from script angles, which are 1/8 of the 0..16383 range (5504). */
	static final void set(int check, int pitch, int yaw, int roll) {
		NullInputStream.mode = pitch << 3 & 0x3fff;
		CameraYaw.value = yaw << 3 & 0x3fff;
	}
}

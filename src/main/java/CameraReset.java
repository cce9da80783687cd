/** Camera reset to its defaults. */
final class CameraReset {
	/** Puts the camera back behind the player at once, without the eased return (5512). */
	static final void apply(int check) {
		CameraEffects.reset((byte) 18);
		FrameTransform.iterationCount = 1;
	}
}

/** Notes that the local player was placed anew, so the camera follows at once. */
final class ViewTracker {
	static final void onLocalMove(byte check) {
		CameraState.moved = true;
	}
}

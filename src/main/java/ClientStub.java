/**
 * Places the camera at a distance from a focus point, turned by yaw and raised by pitch (angles in
 * 0..16383), and stores the result in the camera globals that SceneRenderer3 draws with: x in
 * ModelHeader.loadCount, height in AppearanceSpec.counterO (smaller is higher), z in
 * TileRenderer2.resetValue.
 */
final class ClientStub {
	static final void setMapFromSubWindow(int unused, int focusX, int focusY, int distance, int focusZ, byte check, int yaw,
			int pitch) {
		double pitchAngle = pitch * Math.PI / 8192.0;
		double yawAngle = yaw * Math.PI / 8192.0;
		// the offset from the focus to the camera: pitch lifts it, yaw turns it about the y axis
		int up = (int) (distance * Math.sin(pitchAngle));
		int flat = (int) (distance * Math.cos(pitchAngle));
		// the same angles as SceneObjectDecoder.setCameraFocus gives a camera looking at a tile
		ModelHeader.loadCount = focusX + (int) (flat * Math.sin(yawAngle));
		AppearanceSpec.counterO = focusY - up;
		TileRenderer2.resetValue = focusZ - (int) (flat * Math.cos(yawAngle));
		NullInputStream.mode = pitch;
		CameraYaw.value = yaw;
	}
}

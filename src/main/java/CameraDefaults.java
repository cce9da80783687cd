/** Scripted camera look-at: scene tile x (SocketStream.updateCamera, set by CameraTarget.lookAt). */
final class CameraDefaults {
	static int defaultValue;
}

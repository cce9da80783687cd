/** Scripted camera position: scene tile x (SocketStream.updateCamera, set by CameraMotion.moveTo). */
final class TileXState {
	static int tileX;
}

/** The scripted camera's position target. */
final class CameraMotion {
	/**
	 * Moves the scripted camera towards a scene tile (5500): each frame SocketStream.updateCamera
	 * steps by speed plus the gap * rate / 1000, and snaps at a rate of 100 or more.
	 */
	static final void moveTo(int rate, int speed, int height, int localY, int localX, boolean check, int guard) {
		TileXState.tileX = localX;
		TileYState.tileY = localY;
		HitStats.hitCount = height;
		SpareTotals.spareTotal = speed;
		client.cameraRate = rate;
		FrameTransform.iterationCount = 2;
	}

	/** Stops any scripted camera movement: the camera follows the player again (5509). */
	static final void reset(byte check) {
		if (FrameTransform.iterationCount == 2 || FrameTransform.iterationCount == 3) {
			FrameTransform.iterationCount = 1;
		}
	}
}

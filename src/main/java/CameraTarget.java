/** The scripted camera's look-at target. */
final class CameraTarget {
	/** Fine y of the tile that camera mode 4 centres on (5511); its x is DefinitionCache.flagIndex. */
	static int targetZ;

	/** Turns the scripted camera towards a scene tile (5501); SocketStream.updateCamera turns it. */
	static final void lookAt(int rate, int localX, int localY, int speed, int height, int check) {
		CameraDefaults.defaultValue = localX;
		SizeInfo.sizeI = localY;
		SliceInfo.sliceCount = height;
		CodeState.lastCode = speed;
		CallStats.callCountI = rate;
		FrameTransform.iterationCount = 2;
	}
}

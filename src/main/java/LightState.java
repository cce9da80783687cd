/** The z part of the scene light direction (SpriteCache.drawScene; x and y are RenderUtil.lastMode and StatTracker.threshold); no file sets it. */
final class LightState {
	static int directionZ = -50;
}

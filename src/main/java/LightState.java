/**
 * The z part of the scene light direction (SpriteCache.drawScene; x and y are RenderUtil.lastMode
 * and StatTracker.threshold, -50 and -60). No file sets it; this project's choice, -120, puts the
 * sun low enough (about 25 degrees up) that the pure-Java ground's light, its brightness level plus
 * the sun's part, stays under its clamp (TerrainTile) on flat ground at every level, so that each
 * level lights the ground differently.
 */
final class LightState {
	static int directionZ = -120;
}

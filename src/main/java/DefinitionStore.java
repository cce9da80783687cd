/**
 * The lights and the frame ordering of the scene tile being drawn. clipStart holds up to four
 * lights (their outputs, from ThreadUtil.tones) and clipEnd how many are set; TileGrid2 hands both
 * to the context before it draws. pendingFrames and pendingDistances order the tile's frames by
 * their distance from the camera tile.
 */
final class DefinitionStore {
	Clip[] clipStart = new Clip[4];
	int clipEnd;
	// A tile can list no more frames than the scene holds (AnimationFrames.frames).
	AnimationFrame[] pendingFrames = new AnimationFrame[5000];
	int[] pendingDistances = new int[5000];
	// x, y and depth of a projected point.
	int[] projectBuffer = new int[3];
}

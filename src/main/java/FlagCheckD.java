/** Per-frame scene draw state: the camera tile and the queue of tile draw commands. */
final class FlagCheckD {
	/** Tile x of the camera; its tile y is InitCounter.initCount. */
	static int cameraTileX;
	/** Queue that draws the scene tiles, an ActionQueue or a MultiPassQueue. */
	static StreamBuffer actionQueue;
}

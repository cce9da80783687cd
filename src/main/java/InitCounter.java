/** Tile y of the camera; its tile x is FlagCheckD.cameraTileX. */
final class InitCounter {
	static int initCount;
}

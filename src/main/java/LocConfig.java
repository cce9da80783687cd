/**
 * The diagonal of a scene loc (AnimationFrame.rotationIndex): 0 for any shape but the diagonal
 * wall (9), else 1 or 2 by the wall's rotation. TileGrid2 picks the lights on the camera's side
 * of the diagonal by it.
 */
final class LocConfig {
	static final byte pack(int rotation, int shape, int check) {
		if (shape != 9)
			return 0;
		return (byte) ((rotation & 1) == 0 ? 1 : 2);
	}
}

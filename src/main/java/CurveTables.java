/**
 * The eight gradient directions of the float 3D noise (NoiseGenerator2 through
 * MovementUtil2.sampleCurve): the corners of a cube, as weights of (z, x, y).
 */
final class CurveTables {
	static float[][] coefficients = { { 1.0F, 1.0F, 1.0F }, { -1.0F, 1.0F, 1.0F }, { 1.0F, -1.0F, 1.0F },
			{ -1.0F, -1.0F, 1.0F }, { 1.0F, 1.0F, -1.0F }, { -1.0F, 1.0F, -1.0F }, { 1.0F, -1.0F, -1.0F },
			{ -1.0F, -1.0F, -1.0F } };
}

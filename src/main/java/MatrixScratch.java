final class MatrixScratch {
	// A 4x4 GL matrix (column-major) that TerrainRegion builds and loads for its shadow passes.
	static float[] values = new float[16];
}

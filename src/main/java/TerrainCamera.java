/** The shake amplitude of each camera axis, and the ground height the camera focuses on. */
final class TerrainCamera {
	static int[] shakeAmplitude = new int[5];

	static final int getHeight(int x, int check, int plane, int z) {
		return MapUtil.getTileHeight(x, check, plane, z);
	}
}

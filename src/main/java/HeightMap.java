/** The ground height lookups under the names the camera code calls them by (see MapUtil). */
final class HeightMap {
	static int baseHeight;

	static final int computeHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}

	static final int getHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}
}

/**
 * A drawn model's bounds in world space: its origin plus the model's box (the bound getters of
 * SceneRenderer: getZoom is the radius, getRotation/getMode the x range, getCycle/getDepth the
 * y range, getSceneHeight/getCount the z range). Projectiles test points against it.
 */
final class AnimationState {
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int minZ;
	private int maxZ;

	AnimationState(int x, int y, int z, int radius, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
		apply(maxX, maxZ, minZ, y, z, maxY, 11328, radius, x, minX, minY);
	}

	final void apply(int maxX, int maxZ, int minZ, int y, int z, int maxY, int check, int radius, int x, int minX, int minY) {
		this.minX = x + minX;
		this.maxX = x + maxX;
		this.minY = y + minY;
		this.maxY = y + maxY;
		this.minZ = z + minZ;
		this.maxZ = z + maxZ;
	}

	final boolean containsPoint(int y, int z, int x, int check) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}
}

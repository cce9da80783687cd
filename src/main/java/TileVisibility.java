/**
 * Tile occlusion of the scene being drawn. A tile is hidden when all four of its corners, at
 * ground height, lie behind an occluder (CollisionTester). The answer is kept for the current
 * Flags.cycle in Palettes.palette: cycle when hidden, -cycle when seen.
 */
final class TileVisibility {
	/** The frame config last applied by ResourceCache6.initConnection. */
	static FrameConfig heldState;

	static final boolean isWalkable(int plane, int x, int z) {
		int mark = Palettes.palette[plane][x][z];
		if (mark == -Flags.cycle)
			return false;
		if (mark == Flags.cycle)
			return true;
		int worldX = x << SceneConfig.tileShift;
		int worldZ = z << SceneConfig.tileShift;
		TileGrid2 ground = WidgetUtil.widgets[plane];
		if (CollisionTester.testPoint(worldX + 1, ground.heightAt(x, z), worldZ + 1)
				&& CollisionTester.testPoint(worldX + SpriteTile.cycleCount - 1, ground.heightAt(x + 1, z), worldZ + 1)
				&& CollisionTester.testPoint(worldX + SpriteTile.cycleCount - 1, ground.heightAt(x + 1, z + 1), worldZ + SpriteTile.cycleCount - 1)
				&& CollisionTester.testPoint(worldX + 1, ground.heightAt(x, z + 1), worldZ + SpriteTile.cycleCount - 1)) {
			Palettes.palette[plane][x][z] = Flags.cycle;
			return true;
		}
		Palettes.palette[plane][x][z] = -Flags.cycle;
		return false;
	}

	// The map builders' name for ConfigRecord.isVisibleAt.
	static final boolean isVisible(int plane, int x, int y, int value, int check) {
		return ConfigRecord.isVisibleAt(plane, x, y, value, check);
	}
}

import jaggl.OpenGL;

/**
 * A point light's glow on the ground of a GL terrain region (TerrainRegion.fillBuffer queues one a
 * light, as TileRenderer3 queues a TerrainRenderer2). The tiles around the light that shapeTypes
 * marks (one entry a tile, rows of the light's square in turn, 0 for unlit) get their two ground
 * triangles in the light's colour, with an alpha that falls off with the distance from the light.
 * The region draws them over the ground with depth test off and alpha blending on.
 */
final class TileDecal extends CacheNode2 {
	private TerrainRegion region;
	private Clip light;
	private int[] shapeTypes;

	TileDecal(RenderContext renderer, TerrainRegion region, Clip light, int[] shapeTypes) {
		this.region = region;
		this.light = light;
		this.shapeTypes = shapeTypes;
	}

	/** Draws the lit tiles that the view mask (flags, centred on x, y, dist wide) shows. */
	final void render(int x, byte check, int y, int dist, boolean[][] flags) {
		// fillBuffer(null, null) queues an empty decal.
		if (light == null || shapeTypes == null)
			return;
		int margin = light.getRadius(true) - (region.tileSize >> 1);
		int minX = light.getX(0) - margin >> region.shift;
		int maxX = light.getX(0) + margin >> region.shift;
		int minY = light.getZ((byte) 0) - margin >> region.shift;
		int maxY = light.getZ((byte) 0) + margin >> region.shift;
		OpenGL.glBegin(4);
		int index = 0;
		for (int ty = minY; ty <= maxY; ty++) {
			for (int tx = minX; tx <= maxX; tx++, index++) {
				if (index >= shapeTypes.length || shapeTypes[index] == 0 || tx < 0 || ty < 0 || tx >= region.originX
						|| ty >= region.originY)
					continue;
				int maskX = tx - x + dist;
				int maskY = ty - y + dist;
				if (maskX < 0 || maskY < 0 || maskX >= flags.length || maskY >= flags[maskX].length || !flags[maskX][maskY])
					continue;
				corner(tx, ty);
				corner(tx + 1, ty);
				corner(tx + 1, ty + 1);
				corner(tx, ty);
				corner(tx + 1, ty + 1);
				corner(tx, ty + 1);
			}
		}
		OpenGL.glEnd();
	}

	private void corner(int gridX, int gridY) {
		int worldX = gridX << region.shift;
		int worldZ = gridY << region.shift;
		int height = region.heightAt(gridX, gridY);
		float dx = worldX - light.getX(0);
		float dy = height - light.getY((byte) 0);
		float dz = worldZ - light.getZ((byte) 0);
		float fall = 1.0F - (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / light.getRadius(true);
		int alpha = fall <= 0.0F ? 0 : (int) Math.min(255.0F, 255.0F * fall * light.getIntensity((byte) 0));
		int colour = light.getColor(0);
		OpenGL.glColor4ub((byte) (colour >> 16), (byte) (colour >> 8), (byte) colour, (byte) alpha);
		OpenGL.glVertex3f(worldX, height, worldZ);
	}
}

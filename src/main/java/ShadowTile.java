import jaclib.memory.Buffer;
import jaclib.memory.Stream;

/**
 * One 128 by 128 block of TileGrid3's shadow grid on the GL terrain: the terrain triangles of
 * TileRenderer3's cells under it (slot of them, in an index buffer of their own) and a texture of
 * its grid bytes (the byte is the shadow's alpha), uploaded again when it is dirty.
 */
final class ShadowTile {
	private RenderContext2 renderer;
	private TileGrid3 grid;
	private int originX;
	private int originY;
	/** The terrain triangles under the tile; 0 leaves the tile out (TileGrid3.allocateTiles). */
	int slot;
	/** Set when a sprite draw touched the tile's bytes since its texture was made. */
	boolean dirty = true;
	private Disposable2 indices;
	private int firstVertex = Integer.MAX_VALUE;
	private int lastVertex;
	private TextureObject texture;
	private int[] texels;

	ShadowTile(RenderContext2 renderer, TileGrid3 grid, TileRenderer3 source, int tileX, int tileY, int shift, int originX, int originY) {
		this.renderer = renderer;
		this.grid = grid;
		this.originX = originX;
		this.originY = originY;
		int count = 0;
		for (int y = tileY << shift; y < tileY + 1 << shift; y++) {
			for (int x = tileX << shift; x < tileX + 1 << shift; x++) {
				short[] cell = source.cellIndices[x + source.sizeX * y];
				if (cell == null)
					continue;
				count += cell.length;
				for (int n = 0; n < cell.length; n++) {
					firstVertex = Math.min(firstVertex, cell[n] & 0xffff);
					lastVertex = Math.max(lastVertex, cell[n] & 0xffff);
				}
			}
		}
		slot = count / 3;
		if (slot == 0)
			return;
		indices = renderer.createIndexBuffer(false, false);
		indices.resize(count, 0);
		Buffer buffer = indices.mapBuffer(true, (byte) 67);
		if (buffer == null)
			return;
		Stream stream = renderer.createStream((byte) 90, buffer);
		for (int y = tileY << shift; y < tileY + 1 << shift; y++) {
			for (int x = tileX << shift; x < tileX + 1 << shift; x++) {
				short[] cell = source.cellIndices[x + source.sizeX * y];
				for (int n = 0; cell != null && n < cell.length; n++) {
					if (Stream.a())
						stream.f(cell[n] & 0xffff);
					else
						stream.b(cell[n] & 0xffff);
				}
			}
		}
		stream.c();
		indices.flushMapped(true);
	}

	/** Draws count triangles of indexBuffer (the masked cells) with the tile's shadow texture. */
	final void drawIndices(int count, Disposable2 indexBuffer, byte guard) {
		bind();
		renderer.drawIndexed(firstVertex, lastVertex - firstVertex + 1, indexBuffer, count, -1, DrawMode.TRIANGLES, 0);
	}

	/** Draws every triangle of the tile (TileGrid3.paintMasked over the full range). */
	final void setDirty(byte guard) {
		if (indices == null)
			return;
		bind();
		renderer.drawIndexed(firstVertex, lastVertex - firstVertex + 1, indices, slot, -1, DrawMode.TRIANGLES, 0);
	}

	private void bind() {
		if (texture == null || dirty) {
			if (texels == null)
				texels = new int[128 * 128];
			for (int y = 0; y < 128; y++) {
				int from = (originY + y) * grid.width + originX;
				for (int x = 0; x < 128; x++)
					texels[x + y * 128] = (grid.pixels[from + x] & 0xff) << 24;
			}
			if (texture == null)
				texture = renderer.createTexture(texels, 128, 128, 128, false, 0, 0);
			else
				texture.uploadPixels(0, 0, 128, 0, texels, 128, 0, 128);
			dirty = false;
		}
		renderer.setTexture(texture, -2);
	}
}

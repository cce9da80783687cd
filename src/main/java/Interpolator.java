/**
 * Gradient of the integer 3D noise (TextureBuilder): the dot product of one of twelve edge
 * directions of a cube, picked by the low four bits of hash, with the offset (x, y, z) from a
 * cell corner, in 1/4096 units.
 */
final class Interpolator extends TileSlot {
	// As a loading-screen element (BorderPanel, the progress bar): its frame and bar colours.
	int borderColour;
	int fillColour;

	Interpolator(SoundTables src, LayoutNode own, int oy, int dep, int ox, int wid, int hei, int borderColour, int fillColour) {
		super(src, own, oy, dep, ox, wid, hei);
		this.borderColour = borderColour;
		this.fillColour = fillColour;
	}

	/** Called by SceneRenderer3 once the camera is placed. The first commit shows only this call, so what it does is not recovered; it does nothing. */
	static final void step(byte check) {
	}

	/** step under GlVertexBuffer.processFrame's name (the same guard, 79). */
	static final void process(byte check) {
		step(check);
	}

	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	/** The weights of loc types 4 and 5 by rotation (ArchiveLoader.getColor); no code of the first commit fills them. */
	static int[] weights = new int[4];
	static final int gradient(int y, int z, int x, int hash, byte check) {
		int h = hash & 15;
		int u = h < 8 ? x : y;
		int v = h < 4 ? y : h == 12 || h == 14 ? x : z;
		return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
	}
}

/**
 * A particle emitter placed on one model triangle: the emitter definition id, the triangle's three
 * vertex indices and its draw priority (mode). setRenderTarget writes the triangle's world coordinates
 * into x0..z2 of the target (the emitter a merged or copied model came from, else this one).
 */
final class ColorTable {
	// Texture-stage tokens: the modulating combine operation, and the one-minus-source-alpha blend factor.
	static CharConverter defaultCombine = new CharConverter();
	static CharConverter destFactor = new CharConverter();
	int id;
	int firstVertex;
	int secondVertex;
	int thirdVertex;
	byte mode;
	ColorTable target;
	int x0;
	int y0;
	int z0;
	int x1;
	int y1;
	int z1;
	int x2;
	int y2;
	int z2;

	ColorTable(int id, int firstVertex, int secondVertex, int thirdVertex, byte priority) {
		this.id = id;
		this.firstVertex = firstVertex;
		this.secondVertex = secondVertex;
		this.thirdVertex = thirdVertex;
		this.mode = priority;
	}

	/** A copy for a merged model, its vertices moved by offset; the original receives positions. */
	ColorTable(ColorTable parent, int offset) {
		this(parent.id, parent.firstVertex + offset, parent.secondVertex + offset, parent.thirdVertex + offset, parent.mode);
		this.target = parent;
	}

	/** A copy for a merged mesh, with the triangle's vertices renumbered. */
	final ColorTable withVertices(int secondVertex, int check, int thirdVertex, int firstVertex) {
		return new ColorTable(id, firstVertex, secondVertex, thirdVertex, mode);
	}

	final Model3 getModel(boolean cached) {
		return Walker.loadModel(30, id);
	}
}

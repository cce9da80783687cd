/**
 * A primitive type of the hardware toolkits' indexed draws.
 */
final class DrawMode {
	// 4 is GL_TRIANGLES.
	static DrawMode TRIANGLES = new DrawMode(4, 3);
	int glMode;
	int verticesPerPrimitive;

	private DrawMode(int glMode, int verticesPerPrimitive) {
		this.glMode = glMode;
		this.verticesPerPrimitive = verticesPerPrimitive;
	}
}

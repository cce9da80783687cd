/**
 * A matrix stack of the hardware toolkits that a Transform can be loaded into.
 */
final class MatrixTarget {
	// 5890 is GL_TEXTURE.
	static MatrixTarget textureMatrix = new MatrixTarget(5890);
	int glMode;

	private MatrixTarget(int glMode) {
		this.glMode = glMode;
	}
}

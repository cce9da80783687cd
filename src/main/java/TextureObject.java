/**
 * A 2D texture of a hardware toolkit (Texture2D for OpenGL, DirectTexture for Direct3D): its
 * allocated size, which may be larger than the size asked for, the mapping of pixel distances to
 * texture coordinates, sub-image uploads and its addressing mode.
 */
interface TextureObject extends Texturable {
	int getWidth(int guard);

	int getHeight(int guard);

	// False where the texture cannot repeat (a rectangle texture).
	boolean isRepeatable(int guard);

	float scaleWidth(int guard, float value);

	float scaleHeight(float value, int guard);

	void uploadPixels(int offset, int guard, int stride, int y, int[] pixels, int height, int x, int width);

	void setWrapMode(TextureUnit mode, byte guard);

	// Whether the texture repeats across x and across y.
	void setWrap(boolean wrapX, byte guard, boolean wrapY);
}

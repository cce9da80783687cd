/**
 * Size of the texture being generated, shared by every texture operation: width and height in
 * pixels (powers of two), their masks for wrapping, and each column's and row's position scaled
 * to 0..4096.
 */
final class TextureSize {
	static int width;
	static int height;
	static int widthMask;
	static int heightMask;
	static int[] columnPositions;
	static int[] rowPositions;

	static final void set(int newWidth, int newHeight) {
		if (newWidth == width && newHeight == height && columnPositions != null)
			return;
		width = newWidth;
		height = newHeight;
		widthMask = newWidth - 1;
		heightMask = newHeight - 1;
		columnPositions = new int[newWidth];
		for (int x = 0; x < newWidth; x++)
			columnPositions[x] = (x << 12) / newWidth;
		rowPositions = new int[newHeight];
		for (int y = 0; y < newHeight; y++)
			rowPositions[y] = (y << 12) / newHeight;
	}
}

/**
 * Holds a square RGB int image of size by size pixels that can be shifted with wrap-around, or
 * blurred with a 3x3 box filter when constructed. Both operations write into one static scratch
 * array shared by all instances, then swap it with pixels. The old pixel array becomes the next
 * scratch, which is reallocated whenever its length differs.
 */
final class PixelBuffer2 extends CacheNode2 {
	int pixelSize;
	boolean dirty;
	private int size;
	private static int[] scratch;
	int offset;
	private int[] pixels;

	// Shifts the image by dx columns and dy rows, wrapping around the edges.
	final void scroll(int dx, int dy) {
		if (dx == 0 && dy == 0)
			return;
		if (scratch == null || scratch.length != pixels.length)
			scratch = new int[pixels.length];
		int length = pixels.length;
		int xShift = dx;
		// The masks wrap correctly only for a power-of-two size. For example, with size 4 and dx
		// 1, column 3 reads column (3+1)&3 = 0.
		int xMask = size - 1;
		int indexMask = length - 1;
		for (int rowStart = 0; rowStart < length; rowStart += size) {
			int srcRow = (rowStart + (dy * size)) & indexMask;
			for (int col = 0; col < size; col++)
				scratch[rowStart + col] = pixels[srcRow + ((col + xShift) & xMask)];
		}
		int[] previous = pixels;
		pixels = scratch;
		scratch = previous;
	}

	PixelBuffer2(int pixelSize, int size, int[] pixels, boolean smooth) {
		this.pixelSize = pixelSize;
		this.size = size;
		this.pixels = pixels;
		if (smooth) {
			// 3x3 box blur with wrap-around
			int[] reds = new int[this.size];
			int[] greens = new int[this.size];
			int[] blues = new int[this.size];
			if (scratch == null || scratch.length != this.pixels.length)
				scratch = new int[this.pixels.length];
			int limit = this.size;
			int height = this.size;
			int xStart = limit - 1;
			int xEnd = height - 1;
			int length = limit * height;
			int readPos = limit;
			int writePos = limit;
			// Seeds the per-column sums with row 0, then, after readPos wraps to the end, with the
			// last and second-last rows. That is the window for the bottom row, which is written
			// first.
			for (int j = 2; j >= 0; j--) {
				for (int k = xStart; k >= 0; k--) {
					int colour = pixels[--readPos];
					reds[k] += colour >> 16 & 0xff;
					greens[k] += colour >> 8 & 0xff;
					blues[k] += colour & 0xff;
				}
				if (readPos == 0)
					readPos = length;
			}
			int writeTarget = length;
			for (int m = xEnd; m >= 0; m--) {
				int n = 1;
				int next = 1;
				int accRed = 0;
				int accGreen = 0;
				int accBlue = 0;
				// Starts the horizontal sum with columns 0, last and second-last, the window for
				// the rightmost output pixel.
				for (int pass = 2; pass >= 0; pass--) {
					next--;
					accRed += reds[next];
					accGreen += greens[next];
					accBlue += blues[next];
					if (next == 0)
						next = limit;//width
				}
				for (int col = xStart; col >= 0; col--) {
					next--;
					n--;
					int red = accRed / 9;
					int green = accGreen / 9;
					int blue = accBlue / 9;
					scratch[--writeTarget] = red << 16 | green << 8 | blue;
					// Slides the window one column left by adding the next column and dropping the
					// one past the right edge.
					accRed += reds[next] - reds[n];
					accBlue += blues[next] - blues[n];
					accGreen += greens[next] - greens[n];
					if (next == 0)
						next = limit;
					if (n == 0)
						n = limit;
				}
				// Moves the vertical window up one row, adding the row readPos reaches and
				// removing the row writePos reaches.
				for (int col = xStart; col >= 0; col--) {
					int added = pixels[--readPos];
					int removed = pixels[--writePos];
					reds[col] += (added >> 16 & 0xff) - (removed >> 16 & 0xff);
					greens[col] += (added >> 8 & 0xff) - (removed >> 8 & 0xff);
					blues[col] += (added & 0xff) - (removed & 0xff);
				}
				if (readPos == 0)
					readPos = length;
				if (writePos == 0)
					writePos = length;
			}
			int[] previous = this.pixels;
			this.pixels = scratch;
			scratch = previous;
		}
	}

	final int[] getPixels() {
		return pixels;
	}

	public static void clearScratch() {
		scratch = null;
	}
}

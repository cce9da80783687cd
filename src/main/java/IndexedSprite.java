/**
 * A palette-indexed image with an optional per-pixel alpha plane, placed inside a larger logical
 * frame by offsetX/offsetY on the top-left and paddingRight/paddingBottom on the bottom-right. The
 * loaders fetch bytes from a GroupCache and hand them to decodeFrames, which builds every frame in
 * one blob around a single shared palette. Palette entry 0 is the only colour that is 0 after
 * decoding, and the methods treat it as transparent. The flip, rotate, pad and expand methods
 * rewrite the pixel arrays and move the offset and padding values so that the drawn rectangle
 * stays in the same place in the full frame. toArgb expands the result to a full-frame ARGB array.
 */
final class IndexedSprite {

	/**
	 * Shared by all frames decoded from the same data until remapColour or addColourNearest gives
	 * one sprite a larger copy.
	 */
	int[] palette;
	int paddingBottom;
	int offsetX;
	int offsetY;
	int width;
	int height;
	int paddingRight;

	/**
	 * Null when the frame has no alpha plane or when every alpha byte it stored was -1 (fully
	 * opaque).
	 */
	byte[] alphaPixels;
	byte[] pixels;

	static final IndexedSprite[] loadFrames(GroupCache cache, int id) {
		byte[] data = cache.getGroupData((byte) 33, id);
		if (data == null) {
			return null;
		}
		return decodeFrames(data);
	}

	static final IndexedSprite loadFrame(GroupCache additionalConfig, int id) {
		byte data[] = additionalConfig.getGroupData((byte) 33, id);
		if (null == data) {
			return null;
		}
		IndexedSprite[] frames = decodeFrames(data);
		return frames[0];
	}

	static final IndexedSprite loadFrameFromGroup(GroupCache cache, int groupId, int fileId) {
		byte[] data = cache.getFileDataOf(groupId, fileId, 1);
		if (data == null) {
			return null;
		}
		return decodeFrames(data)[0];
	}

	static final IndexedSprite[] loadFramesFromGroup(GroupCache cache, int groupId, int fileId) {
		byte[] data = cache.getFileDataOf(groupId, fileId, 1);
		if (null == data) {
			return null;
		} else {
			return decodeFrames(data);
		}
	}

	final int getFullHeight() {
		return height + offsetY + paddingBottom;
	}

	/**
	 * Draws a one-pixel outline in newColour around the opaque shape. If the palette has fewer
	 * than 255 entries, the colour is found or appended, and only this sprite's palette reference
	 * is replaced. Otherwise the nearest existing entry is used.
	 */
	final void remapColour(int newColour) {
		int newColourIdx = -1;
		if (palette.length < 255) {
			for (int i = 0; i < palette.length; i++) {
				if (palette[i] == newColour) {
					newColourIdx = i;
					break;
				}
			}
			if (newColourIdx == -1) {
				newColourIdx = palette.length;
				int[] newPalette = new int[palette.length + 1];
				ArrayUtil2.copyI(palette, 0, newPalette, 0, palette.length);
				palette = newPalette;
				newPalette[newColourIdx] = newColour;
			}
		}
		else {
			// Nearest means the smallest sum of absolute RGB differences; for example a target of
			// 0x102030 against 0x0F2233 scores 1 + 2 + 3 = 6.
			int bestScore = 2147483647;
			int targetRed = newColour >> 16 & 255;
			int targetGreen = newColour >> 8 & 255;
			int targetBlue = newColour & 255;
			for (int i = 0; i < palette.length; i++) {
				int paletteColour = palette[i];
				int red = paletteColour >> 16 & 255;
				int green = paletteColour >> 8 & 255;
				int blue = paletteColour & 255;
				int differenceRed = targetRed - red;
				if (differenceRed < 0) {
					differenceRed = -differenceRed;
				}
				int differenceGreen = targetGreen - green;
				if (differenceGreen < 0) {
					differenceGreen = -differenceGreen;
				}
				int differenceBlue = targetBlue - blue;
				if (differenceBlue < 0) {
					differenceBlue = -differenceBlue;
				}
				int differenceTotal = differenceRed + differenceGreen + differenceBlue;
				if (differenceTotal < bestScore) {
					bestScore = differenceTotal;
					newColourIdx = i;
				}
			}
		}
		// Neighbours are read from the old pixels and written to a new array, so outline pixels
		// added in this pass do not count as opaque and cannot thicken the outline. A transparent
		// pixel becomes the outline colour when any of its four edge neighbours is opaque.
		int position = 0;
		byte[] newPixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[position] & 255;
				if (palette[pixel] == 0) {
					if (x > 0 && palette[pixels[position - 1] & 255] != 0) {
						pixel = newColourIdx;
					}
					else if (y > 0 && palette[pixels[position - width] & 255] != 0) {
						pixel = newColourIdx;
					}
					else if (x < width - 1 && palette[pixels[position + 1] & 255] != 0) {
						pixel = newColourIdx;
					}
					else if (y < height - 1 && palette[pixels[position + width] & 255] != 0) {
						pixel = newColourIdx;
					}
				}
				newPixels[position++] = (byte) pixel;
			}
		}
		pixels = newPixels;
	}

	/**
	 * The layout is read from the end. The last 2 bytes hold the frame count n. The 7 + 8n bytes
	 * before the end begin with the maximum width and height, then the palette size minus one,
	 * then n offsetX, n offsetY, n width and n height shorts. Palette colours come just before
	 * that block, and per-frame pixel data starts at offset 0.
	 */
	private static final IndexedSprite[] decodeFrames(byte[] data) {
		ByteStream byteStream = new ByteStream(data);
		// The frame count and the frame table are stored at the end of the data.
		byteStream.position = data.length - 2;
		int frameCount = byteStream.readUnsignedShort((byte) -127);
		IndexedSprite[] sprites = new IndexedSprite[frameCount];
		for (int i = 0; i < frameCount; i++) {
			sprites[i] = new IndexedSprite();
		}
		// For example n = 2 puts this block at length - 23: 5 header bytes, 16 shorts' worth of 32
		// bytes, then the 2-byte count.
		byteStream.position = data.length - 7 - frameCount * 8;
		int maxWidth = byteStream.readUnsignedShort((byte) -122);
		int maxHeight = byteStream.readUnsignedShort((byte) -128);
		// The stored byte is one less than the entry count, so 255 gives 256 entries; entry 0 is
		// never stored and stays 0.
		int paletteCount = (byteStream.readUnsignedByte((byte) -89) & 255) + 1;
		for (int i = 0; i < frameCount; i++) {
			sprites[i].offsetX = byteStream.readUnsignedShort((byte) -113);
		}
		for (int i = 0; i < frameCount; i++) {
			sprites[i].offsetY = byteStream.readUnsignedShort((byte) -115);
		}
		for (int i = 0; i < frameCount; i++) {
			sprites[i].width = byteStream.readUnsignedShort((byte) -115);
		}
		for (int i = 0; i < frameCount; i++) {
			sprites[i].height = byteStream.readUnsignedShort((byte) -128);
		}
		for (int i = 0; i < frameCount; i++) {
			IndexedSprite sprite = sprites[i];
			// Padding is whatever the maximum size leaves after the offset and the frame size;
			// e.g. maxWidth 40, offsetX 5 and width 30 give paddingRight 5.
			sprite.paddingRight = maxWidth - sprite.width - sprite.offsetX;
			sprite.paddingBottom = maxHeight - sprite.height - sprite.offsetY;
		}
		byteStream.position = data.length - 7 - frameCount * 8 - (paletteCount - 1) * 3;
		int[] palette = new int[paletteCount];
		for (int i = 1; i < paletteCount; i++) {
			// Each entry is a 3-byte RGB colour; a stored 0 is changed to 1 so that only index 0
			// reads as transparent.
			palette[i] = byteStream.readMedium(127);
			if (palette[i] == 0) {
				palette[i] = 1;
			}
		}
		for (int i = 0; i < frameCount; i++) {
			sprites[i].palette = palette;
		}
		byteStream.position = 0;
		for (int i = 0; i < frameCount; i++) {
			IndexedSprite sprite = sprites[i];
			int size = sprite.width * sprite.height;
			sprite.pixels = new byte[size];
			// Bit 1 of the flag means an alpha plane follows the colour indices, and bit 0 means
			// both planes are stored column by column instead of row by row.
			int flag = byteStream.readUnsignedByte((byte) -106);
			if ((flag & 2) == 0) {
				if ((flag & 1) == 0) {
					for (int j = 0; j < size; j++) {
						sprite.pixels[j] = byteStream.readByte(false);
					}
				}
				else {
					for (int j = 0; j < sprite.width; j++) {
						for (int k = 0; k < sprite.height; k++) {
							sprite.pixels[j + k * sprite.width] = byteStream.readByte(false);
						}
					}
				}
			}
			else {
				boolean hasAlpha = false;
				sprite.alphaPixels = new byte[size];
				if ((flag & 1) == 0) {
					for (int j = 0; j < size; j++) {
						sprite.pixels[j] = byteStream.readByte(false);
					}
					for (int j = 0; j < size; j++) {
						sprite.alphaPixels[j] = byteStream.readByte(false);
						// Stays false only when every alpha byte is -1, which lets the alpha array
						// be dropped below.
						hasAlpha |= sprite.alphaPixels[j] != -1;
					}
				}
				else {
					for (int j = 0; j < sprite.width; j++) {
						for (int k = 0; k < sprite.height; k++) {
							sprite.pixels[j + k * sprite.width] = byteStream.readByte(false);
						}
					}
					for (int j = 0; j < sprite.width; j++) {
						for (int k = 0; k < sprite.height; k++) {
							sprite.alphaPixels[j + k * sprite.width] = byteStream.readByte(false);
							hasAlpha |= sprite.alphaPixels[j + k * sprite.width] != -1;
						}
					}
				}
				if (!hasAlpha) {
					sprite.alphaPixels = null;
				}
			}
		}
		return sprites;
	}

	/**
	 * Swaps row i with row height-1-i for the top half, so the middle row of an odd height is left
	 * alone. The colour and alpha planes are swapped together, and the top offset and bottom
	 * padding trade places.
	 */
	final void flipVertically() {
		byte[] originalPixels = pixels;
		if (alphaPixels == null) {
			for (int i = (height >> 1) - 1; i >= 0; i--) {
				int rowStart = i * width;
				int rowEnd = (height - i - 1) * width;
				for (int x = -width; x < 0; x++) {
					byte temporary = originalPixels[rowStart];
					originalPixels[rowStart++] = originalPixels[rowEnd];
					originalPixels[rowEnd++] = temporary;
				}
			}
		}
		else {
			byte[] originalAlphaPixels = alphaPixels;
			for (int i = (height >> 1) - 1; i >= 0; i--) {
				int rowStart = i * width;
				int rowEnd = (height - i - 1) * width;
				for (int x = -width; x < 0; x++) {
					byte temporary = originalPixels[rowStart];
					originalPixels[rowStart] = originalPixels[rowEnd];
					originalPixels[rowEnd] = temporary;
					temporary = originalAlphaPixels[rowStart];
					originalAlphaPixels[rowStart++] = originalAlphaPixels[rowEnd];
					originalAlphaPixels[rowEnd++] = temporary;
				}
			}
		}
		int temporary = offsetY;
		offsetY = paddingBottom;
		paddingBottom = temporary;
	}

	/**
	 * Grows the drawn area by up to amount pixels on each side, without going past the full frame,
	 * and fills the new border with index 0. The method returns at once when the sprite already
	 * covers the full frame. Otherwise each side is clamped on its own, so a side that is already
	 * at the frame edge gets zero.
	 */
	final void pad(int amount) {
		int fullWidth = getFullWidth();
		int fullHeight = getFullHeight();
		if (width == fullWidth && height == fullHeight) {
			return;
		}
		int leftPadding = amount;
		// For example offsetX 3 and amount 5 limit the left growth to 3.
		if (leftPadding > offsetX) {
			leftPadding = offsetX;
		}
		int rightPadding = amount;
		// For example fullWidth 20, offsetX 3 and width 10 leave 7 pixels on the right, so amount
		// 5 is kept and amount 9 becomes 7.
		if (rightPadding + offsetX + width > fullWidth) {
			rightPadding = fullWidth - offsetX - width;
		}
		int topPadding = amount;
		if (topPadding > offsetY) {
			topPadding = offsetY;
		}
		int bottomPadding = amount;
		if (bottomPadding + offsetY + height > fullHeight) {
			bottomPadding = fullHeight - offsetY - height;
		}
		int newWidth = width + leftPadding + rightPadding;
		int newHeight = height + topPadding + bottomPadding;
		byte[] newPixels = new byte[newWidth * newHeight];
		if (alphaPixels == null) {
			for (int y = 0; y < height; y++) {
				int sourceStart = y * width;
				int sourceEnd = (y + topPadding) * newWidth + leftPadding;
				for (int x = 0; x < width; x++) {
					newPixels[sourceEnd++] = pixels[sourceStart++];
				}
			}
		}
		else {
			byte[] newAlphaPixels = new byte[newWidth * newHeight];
			for (int y = 0; y < height; y++) {
				int sourceStart = y * width;
				int sourceEnd = (y + topPadding) * newWidth + leftPadding;
				for (int x = 0; x < width; x++) {
					newAlphaPixels[sourceEnd] = alphaPixels[sourceStart];
					newPixels[sourceEnd++] = pixels[sourceStart++];
				}
			}
			alphaPixels = newAlphaPixels;
		}
		offsetX -= leftPadding;
		offsetY -= topPadding;
		paddingRight -= rightPadding;
		paddingBottom -= bottomPadding;
		width = newWidth;
		height = newHeight;
		pixels = newPixels;
	}

	/**
	 * Builds a full-frame array in which everything outside the drawn rectangle stays 0.
	 */
	final int[] toArgb() {
		int fullWidth = getFullWidth();
		int fullHeight = getFullHeight();
		int[] result = new int[fullWidth * fullHeight];
		if (alphaPixels != null) {
			for (int y = 0; y < height; y++) {
				int sourceStart = y * width;
				int targetStart = offsetX + (y + offsetY) * fullWidth;
				for (int x = 0; x < width; x++) {
					// The alpha byte is shifted into the top 8 bits; sign extension only affects
					// bits that the shift pushes out, so -1 gives 0xFF.
					result[targetStart++] = alphaPixels[sourceStart] << 24 | palette[pixels[sourceStart] & 255];
					sourceStart++;
				}
			}
		}
		else {
			for (int y = 0; y < height; y++) {
				int sourceStart = y * width;
				int targetStart = offsetX + (y + offsetY) * fullWidth;
				for (int x = 0; x < width; x++) {
					int pixel = palette[pixels[sourceStart++] & 255];
					// Without alpha, a palette colour of 0 becomes fully transparent and every
					// other colour is made fully opaque.
					if (pixel != 0) {
						result[targetStart++] = -16777216 | pixel;
					}
					else {
						result[targetStart++] = 0;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Rotates 90 degrees clockwise. Each old column, read from bottom to top, becomes a new row,
	 * so the new width is the old height.
	 */
	final void rotate() {
		byte[] newPixels = new byte[width * height];
		int sourceStart = 0;
		if (alphaPixels == null) {
			for (int x = 0; x < width; x++) {
				for (int y = height - 1; y >= 0; y--) {
					newPixels[sourceStart++] = pixels[x + y * width];
				}
			}
			pixels = newPixels;
		}
		else {
			byte[] newAlphaPixels = new byte[width * height];
			for (int x = 0; x < width; x++) {
				for (int y = height - 1; y >= 0; y--) {
					newPixels[sourceStart] = pixels[x + y * width];
					newAlphaPixels[sourceStart++] = alphaPixels[x + y * width];
				}
			}
			pixels = newPixels;
			alphaPixels = newAlphaPixels;
		}
		// The margins rotate with the image: the old left offset becomes the top, the old bottom
		// padding becomes the left, the old right padding becomes the bottom, and the old top
		// offset becomes the right padding.
		int temporary = offsetY;
		offsetY = offsetX;
		offsetX = paddingBottom;
		paddingBottom = paddingRight;
		paddingRight = temporary;
		temporary = height;
		height = width;
		width = temporary;
	}

	/**
	 * Copies the drawn rectangle into a full-frame array at its offset and clears all four
	 * margins. New cells are index 0 and, where there is an alpha plane, alpha 0.
	 */
	final void expandToFull() {
		int fullWidth = getFullWidth();
		int fullHeight = getFullHeight();
		if (width == fullWidth && height == fullHeight) {
			return;
		}
		byte newPixels[] = new byte[fullWidth * fullHeight];
		if (alphaPixels != null) {
			byte[] newAlphaPixels = new byte[fullWidth * fullHeight];
			for (int y = 0; y < height; y++) {
				int sourceStart = y * width;
				int targetStart = (y + offsetY) * fullWidth + offsetX;
				for (int x = 0; x < width; x++) {
					newPixels[targetStart] = pixels[sourceStart];
					newAlphaPixels[targetStart++] = alphaPixels[sourceStart++];
				}
			}
			alphaPixels = newAlphaPixels;
		}
		else {
			for (int y = 0; y < height; y++) {
				int sourceStart = y * width;
				int targetStart = (y + offsetY) * fullWidth + offsetX;
				for (int x = 0; x < width; x++) {
					newPixels[targetStart++] = pixels[sourceStart++];
				}
			}
		}
		offsetX = offsetY = paddingRight = paddingBottom = 0;
		width = fullWidth;
		height = fullHeight;
		pixels = newPixels;
	}

	final int getFullWidth() {
		return width + offsetX + paddingRight;
	}

	/**
	 * Adds or matches newColour in the palette in the same way as remapColour. It then colours in
	 * place each transparent pixel whose up-left diagonal neighbour is opaque, which lays a copy
	 * of the shape one pixel down and to the right under it.
	 */
	final void addColourNearest(int newColour) {
		int newColourIdx = -1;
		if (palette.length < 255) {
			for (int i = 0; i < palette.length; i++) {
				if (palette[i] == newColour) {
					newColourIdx = i;
					break;
				}
			}
			if (newColourIdx == -1) {
				newColourIdx = palette.length;
				int[] newPalette = new int[palette.length + 1];
				ArrayUtil2.copyI(palette, 0, newPalette, 0, palette.length);
				palette = newPalette;
				newPalette[newColourIdx] = newColour;
			}
		}
		else {
			int highestScore = 2147483647;
			int targetRed = newColour >> 16 & 255;
			int targetGreen = newColour >> 8 & 255;
			int targetBlue = newColour & 255;
			for (int i = 0; i < palette.length; i++) {
				int paletteColour = palette[i];
				int red = paletteColour >> 16 & 255;
				int green = paletteColour >> 8 & 255;
				int blue = paletteColour & 255;
				int differenceRed = targetRed - red;
				if (differenceRed < 0) {
					differenceRed = -differenceRed;
				}
				int differenceGreen = targetGreen - green;
				if (differenceGreen < 0) {
					differenceGreen = -differenceGreen;
				}
				int differenceBlue = targetBlue - blue;
				if (differenceBlue < 0) {
					differenceBlue = -differenceBlue;
				}
				int differenceTotal = differenceRed + differenceGreen + differenceBlue;
				if (differenceTotal < highestScore) {
					highestScore = differenceTotal;
					newColourIdx = i;
				}
			}
		}
		// Scanning from the bottom-right corner means each pixel read up-left has not yet been
		// changed, so painted pixels do not spread. Row 0 and column 0 are skipped, which keeps x
		// + index - 1 - width inside the array.
		for (int y = height - 1; y > 0; y--) {
			int index = y * width;
			for (int x = width - 1; x > 0; x--) {
				if (palette[pixels[x + index] & 255] == 0) {
					if (palette[pixels[x + index - 1 - width] & 255] != 0) {
						pixels[x + index] = (byte) newColourIdx;
					}
				}
			}
		}
	}

	/**
	 * Reverses each row with two indices moving toward each other, applied to both planes. The
	 * left offset and right padding then trade places.
	 */
	final void flipHorizontally() {
		byte[] originalPixels = pixels;
		if (alphaPixels == null) {
			for (int y = height - 1; y >= 0; y--) {
				int rowStart = y * width;
				int rowEnd = (y + 1) * width;
				for (; rowStart < rowEnd; rowStart++) {
					rowEnd--;
					byte temporary = originalPixels[rowStart];
					originalPixels[rowStart] = originalPixels[rowEnd];
					originalPixels[rowEnd] = temporary;
				}
			}
		}
		else {
			byte[] originalAlphaPixels = alphaPixels;
			for (int y = height - 1; y >= 0; y--) {
				int rowStart = y * width;
				int rowEnd = (y + 1) * width;
				for (; rowStart < rowEnd; rowStart++) {
					rowEnd--;
					byte temporary = originalPixels[rowStart];
					originalPixels[rowStart] = originalPixels[rowEnd];
					originalPixels[rowEnd] = temporary;
					temporary = originalAlphaPixels[rowStart];
					originalAlphaPixels[rowStart] = originalAlphaPixels[rowEnd];
					originalAlphaPixels[rowEnd] = temporary;
				}
			}
		}
		int temporary = offsetX;
		offsetX = paddingRight;
		paddingRight = temporary;
	}

	public IndexedSprite() {
	}
}

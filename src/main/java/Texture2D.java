/**
 * Wraps a GL texture and records the visible image size and how pixel distances map to texture
 * coordinates. Each constructor hands the allocation and upload to the superclass, then sets
 * width, height, scaleX, scaleY and identityScale. Rectangle targets get scales equal to their
 * size, except in the byte[] constructors when client.safeMode is nonzero. Other targets get scale
 * 1. The padded-image constructors use image size over allocated size and then call setWrap. The
 * TextureObject methods read these fields, so every constructor sets them before returning.
 */
final class Texture2D extends GlTexture2 implements TextureObject {

	static int allocationCount;

	float scaleY;
	int height;
	float scaleX;
	/**
	 * When true, scaleWidth and scaleHeight divide by the allocated size and ignore scaleX and
	 * scaleY.
	 */
	boolean identityScale;
	int width;
	private static char[] encodingChars = new char[64];
	static IntCache lookupTable;
	static int spareCounter2;

	static {
		// ~ii > -27 holds while ii < 26, so slots 0..25 get 'A'..'Z'. The next loops give 'a'..'z'
		// and then '0'..'9', since -52 + 52 + 48 is 48, the code for '0'.
		for (int ii = 0; ~ii > -27; ii++)
			encodingChars[ii] = (char) (65 + ii);
		for (int ii = 26; ii < 52; ii++)
			encodingChars[ii] = (char) (97 + ii - 26);
		for (int ii = 52; ii < 62; ii++)
			encodingChars[ii] = (char) (-52 + ii + 48);
		encodingChars[62] = '*';
		encodingChars[63] = '-';
		lookupTable = new IntCache(55, -2);
	}
	
	public static void release(int guard) {
		encodingChars = null;

		if (guard != 48)
			release(-32);

		lookupTable = null;
	}
	
	Texture2D(RenderContext graphics, int target, int format, int dataType, int texWidth, int texHeight, boolean dummy) {
		super(graphics, target, format, dataType, texWidth, texHeight);
		width = texWidth;
		height = texHeight;
		// 34037 is GL_TEXTURE_RECTANGLE, which is addressed in texels rather than 0..1
		if (target != 34037) {
			identityScale = true;
			scaleY = scaleX = 1.0F;
		} else {
			scaleY = (float) height;
			identityScale = false;
			scaleX = (float) width;
		}
	}

	Texture2D(RenderContext graphics, int target, int texWidth, int texHeight, boolean mipmap, int[] pixels) {
		super(graphics, target, 6408, texWidth, texHeight, mipmap, pixels, true);
		height = texHeight;
		width = texWidth;
		if (target == 34037) {
			identityScale = false;
			scaleY = (float) height;
			scaleX = (float) width;
		} else {
			scaleX = scaleY = 1.0F;
			identityScale = true;
		}
	}

	// Float texels (GL_RGBA16F / GL_RGB16F and the like), addressed 0..1.
	Texture2D(RenderContext graphics, int target, int internalFormat, int texWidth, int texHeight, boolean mipmap, float[] pixels, int format) {
		super(graphics, target, internalFormat, texWidth, texHeight, mipmap, pixels, format);
		width = texWidth;
		height = texHeight;
		scaleX = scaleY = 1.0F;
		identityScale = true;
	}

	static final void allocateSlot(int indexX, byte data, int textureIndex) {
		// A data value of 49 or less recurses once with 95, which is above 49 and stops the
		// recursion, so allocationCount rises twice in that case.
		if (data <= 49)
			allocateSlot(-6, (byte) 95, -104);
		allocationCount++;
		ClipBoundsY entry = EffectFactory.obtain(1248116640, textureIndex, 13);
		entry.refresh(12142);
		entry.intValue = indexX;
	}

	Texture2D(RenderContext graphics, int imageWidth, int imageHeight, int texWidth, int texHeight, int[] pixels) {
		super(graphics, 3553, 6408, texWidth, texHeight);
		height = imageHeight;
		width = imageWidth;
		uploadSubInts(0, 6008, 0, pixels, imageHeight, 0, true, imageWidth, 0);
		identityScale = false;
		// A 100-texel-wide image in a 128-wide allocation gives scaleX 0.78125, so a full-width
		// coordinate ends at the image edge rather than in the padding.
		scaleX = (float) imageWidth / texWidth;
		scaleY = (float) imageHeight / texHeight;
		setWrap(-68, false, false);
	}

	Texture2D(RenderContext graphics, int target, int format, int texWidth, int texHeight, boolean mipmap, byte[] bytes, int dataType) {
		super(graphics, target, format, texWidth, texHeight, mipmap, bytes, dataType, true);
		width = texWidth;
		// ~target == -34038 is the same test as target == 34037, the rectangle target.
		if (~target == -34038) {
			identityScale = false;
			scaleX = (float) texWidth;
			scaleY = (float) texHeight;
			// In safe mode a rectangle target is still addressed 0..1 here, so the scales fall
			// back to 1.
			if (client.safeMode != 0) {
				identityScale = true;
				scaleX = scaleY = 1.0F;
			}
		} else {
			scaleX = scaleY = 1.0F;
			identityScale = true;
		}
		height = texHeight;
	}

	// As the constructor above, with the row flip chosen by the caller.
	Texture2D(RenderContext graphics, int target, int format, int texWidth, int texHeight, boolean mipmap, byte[] bytes, int dataType, boolean flip) {
		super(graphics, target, format, texWidth, texHeight, mipmap, bytes, dataType, flip);
		width = texWidth;
		height = texHeight;
		if (target == 34037 && client.safeMode == 0) {
			identityScale = false;
			scaleX = (float) texWidth;
			scaleY = (float) texHeight;
		} else {
			scaleX = scaleY = 1.0F;
			identityScale = true;
		}
	}

	Texture2D(RenderContext graphics, int format, int imageWidth, int imageHeight, int texWidth, int texHeight, byte[] bytes, int dataType) {
		super(graphics, 3553, format, texWidth, texHeight);
		height = imageHeight;
		width = imageWidth;
		this.uploadBytes(0, imageHeight, imageWidth, bytes, 0, 0, dataType, 0, true, true);
		identityScale = false;
		scaleX = (float) imageWidth / texWidth;
		scaleY = (float) imageHeight / texHeight;
		setWrap(-92, false, false);
	}

	Texture2D(RenderContext graphics, int format, int dataType, int imageWidth, int imageHeight, int texWidth, int texHeight, boolean dummy) {
		super(graphics, 3553, format, dataType, texWidth, texHeight);
		scaleX = (float) imageWidth / texWidth;
		scaleY = (float) imageHeight / texHeight;
		identityScale = false;
		height = imageHeight;
		width = imageWidth;
		setWrap(-128, false, false);
	}

	// TextureObject: the allocated size, and pixel distances as texture coordinates.
	public final int getWidth(int guard) {
		// Returns the allocated size, which can exceed width for the padded-image constructors.
		return texWidth;
	}

	public final int getHeight(int guard) {
		return texHeight;
	}

	public final boolean isRepeatable(int guard) {
		return target != 34037;
	}

	public final float scaleWidth(int guard, float value) {
		// For a padded texture, 100 pixels gives 100 * 0.78125 / 100 = 0.78125. For a rectangle,
		// scaleX equals width, so the pixel value comes back unchanged.
		return identityScale ? value / texWidth : value * scaleX / width;
	}

	public final float scaleHeight(float value, int guard) {
		return identityScale ? value / texHeight : value * scaleY / height;
	}

	// Rows are stored bottom-up, as the constructors upload them.
	public final void uploadPixels(int offset, int guard, int stride, int y, int[] pixels, int height, int x, int width) {
		// Copies the sub-rectangle into a tightly packed buffer. A stride of 0 means the source
		// rows are exactly width apart.
		int[] rows = new int[width * height];
		for (int row = 0; row < height; row++)
			System.arraycopy(pixels, offset + row * (stride == 0 ? width : stride), rows, row * width, width);
		// Converts the top-based y to a bottom-based row: with texHeight 256, y 10 and height 20,
		// the upload starts at row 226.
		uploadSubInts(texHeight - y - height, 6008, 0, rows, height, x, true, width, width);
	}

	public final void setWrap(boolean wrapX, byte guard, boolean wrapY) {
		// Passes wrapY before wrapX to the three-argument overload.
		setWrap(-68, wrapY, wrapX);
	}

	public final void setWrapMode(TextureUnit mode, byte guard) {
		// Any mode other than WidgetFormat.repeatMode turns repeating off on both axes.
		boolean repeat = mode == WidgetFormat.repeatMode;
		setWrap(-68, repeat, repeat);
	}
}

/**
 * Makes a GL 2D texture from byte or ARGB texels. Without NPOT support a non-power-of-two image goes into
 * a rectangle texture where the context has one, else into the corner of a power-of-two texture.
 */
final class AlphaTextureBuilder {
	static final Texture2D create(int format, int width, boolean mipmapped, int dataFormat, int height, RenderContext context, int guard, byte[] data) {
		if (!context.supportsNpotTextures && (!WidgetRenderer.isPowerOfTwo(width, (byte) -104) || !WidgetRenderer.isPowerOfTwo(height, (byte) -115))) {
			if (context.supportsRectangleTextures)
				return new Texture2D(context, 34037, format, width, height, false, data, dataFormat);
			return new Texture2D(context, format, width, height, PingWorker.nextPowerOfTwo((byte) -119, width), PingWorker.nextPowerOfTwo((byte) -115, height), data, dataFormat);
		}
		return new Texture2D(context, 3553, format, width, height, mipmapped, data, dataFormat);
	}

	static final Texture2D create(int width, boolean mipmapped, int[] pixels, boolean guard, int height, RenderContext context) {
		if (!context.supportsNpotTextures && (!WidgetRenderer.isPowerOfTwo(width, (byte) -104) || !WidgetRenderer.isPowerOfTwo(height, (byte) -115))) {
			if (context.supportsRectangleTextures)
				return new Texture2D(context, 34037, width, height, false, pixels);
			return new Texture2D(context, width, height, PingWorker.nextPowerOfTwo((byte) -119, width), PingWorker.nextPowerOfTwo((byte) -115, height), pixels);
		}
		return new Texture2D(context, 3553, width, height, mipmapped, pixels);
	}
}

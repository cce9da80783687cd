/*
 * Wraps an OpenGL 3D texture (target 32879, GL_TEXTURE_3D) of unsigned-byte texels and keeps its
 * width, height and depth. The main constructor binds the texture and uploads the pixels in one
 * glTexImage3D call. The other constructors first map a GL internal format to a FaultSentinel
 * layout through layoutOf. Static helpers attach two widgets to a scene tile and drop the static
 * tables.
 */
import jaggl.OpenGL;

final class Texture3D extends GlTexture implements TextureResource {
	static int[] pixelBuffer;
	static int[] lookupTable = new int[] { 4, 4, 1, 2, 6, 4, 2, 45, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 0, 0 };
	private int height;
	private int width;
	static int textureCount = 0;
	static IntCache sharedBuffer;
	static int[] indexBuffer = new int[1000];
	static int counter;
	private int depth;

	Texture3D(RenderContext renderer, FaultSentinel context, int w, int h, int d, byte[] pixels) {
		super(renderer, 32879, context, TextureFormat.unsignedByte,
				(w * h * d), false);
		width = w;
		depth = d;
		height = h;
		renderer.bindTexture(this, -2);
		// Unpack alignment 1 lets rows whose byte length is not a multiple of 4 upload without
		// padding; afterwards it goes back to 4, the GL default, so later uploads are read as
		// before.
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glTexImage3Dub(super.target, 0, getInternalFormat(-17641), width, height, depth, 0,
				MidiSynth.getPixelFormat(-94, pixelFormat), 5121, pixels, 0);
		OpenGL.glPixelStorei(3317, 4);
	}

	// A texture of the given GL internal format; data may be null to leave the texels undefined.
	Texture3D(RenderContext renderer, int internalFormat, int w, int h, int d, byte[] pixels, int format) {
		this(renderer, layoutOf(internalFormat), w, h, d, pixels);
	}

	Texture3D(RenderContext renderer, int internalFormat, int w, int h, int d) {
		this(renderer, layoutOf(internalFormat), w, h, d, null);
	}

	private static FaultSentinel layoutOf(int internalFormat) {
		// Accepts GL_RGB, GL_RGBA, GL_ALPHA, GL_LUMINANCE and GL_LUMINANCE_ALPHA; any other format
		// throws IllegalArgumentException.
		switch (internalFormat) {
		case 6407:
			return SmoothFilter.buffer;
		case 6408:
			return PlasmaTexture.rgbaFormat;
		case 6406:
			return CacheIndex.alphaFormat;
		case 6409:
			return WidgetFactory.queue;
		case 6410:
			return CacheEntry.luminanceAlphaFormat;
		default:
			throw new IllegalArgumentException();
		}
	}

	// Ends the commands that wrote the texels (Capabilities.generate) before the texture is used.
	final void commit(byte code) {
		OpenGL.glFlush();
	}

	final int getWidth() {
		return width;
	}

	final int getHeight() {
		return height;
	}

	final int getDepth() {
		return depth;
	}

	static final void setTextureWrap(int arg0, int arg1, int arg2, AbstractWidget arg3, AbstractWidget arg4) {
		ChainNode tile = SceneGraph.getTile(arg0, arg1, arg2);
		// A missing tile is ignored, and nothing is set.
		if (tile != null) {
			tile.altBody = arg3;
			tile.bodyRef = arg4;
		}

	}

	public static void releaseCaches(byte arg0) {
		if (arg0 > -93)
			releaseCaches((byte) 27);
		indexBuffer = null;
		pixelBuffer = null;
		lookupTable = null;
		sharedBuffer = null;
	}
}

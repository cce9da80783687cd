import jaggl.OpenGL;

/**
 * Base of the GL toolkit's textures: one GL texture name on a target, with its internal format
 * and the byte size charged to the toolkit's texture memory.
 */
abstract class BaseTexture {
	static int angleOffset;
	static int rotation;
	static int drift;
	RenderContext context;
	int target;
	int internalFormat;
	int textureId;
	private int texelCount;
	private boolean mipmapped;

	BaseTexture(RenderContext context, int target, int internalFormat, int texelCount, boolean mipmapped) {
		this.context = context;
		this.target = target;
		this.internalFormat = internalFormat;
		this.texelCount = texelCount;
		this.mipmapped = mipmapped;
		OpenGL.glGenTextures(1, CacheHolder2.sampleBuffer, 0);
		textureId = CacheHolder2.sampleBuffer[0];
		context.textureMemory += byteSize();
	}

	// A full mip chain adds a third to the base level.
	private final int byteSize() {
		int bytes = texelCount * bytesPerTexel(internalFormat);
		return mipmapped ? bytes * 4 / 3 : bytes;
	}

	private static int bytesPerTexel(int format) {
		switch (format) {
		case 6406: case 6409: case 32841: case 6145:
			return 1;
		case 6410:
			return 2;
		case 6407:
			return 3;
		case 34842: case 34843:
			return 8;
		case 34836: case 34837:
			return 16;
		default:
			return 4;
		}
	}

	// Records whether the texture holds a mip chain, which changes its charged size and filter.
	final void setMipmapState(byte guard, boolean mipmapped) {
		if (this.mipmapped != mipmapped) {
			context.textureMemory -= byteSize();
			this.mipmapped = mipmapped;
			context.textureMemory += byteSize();
		}
	}

	// Linear filtering (trilinear when mipmapped), else nearest.
	final void applyParameters(int guard, boolean linear) {
		context.bindTexture((byte) 0, this);
		OpenGL.glTexParameteri(target, 10241, linear ? (mipmapped ? 9987 : 9729) : (mipmapped ? 9984 : 9728));
		OpenGL.glTexParameteri(target, 10240, linear ? 9729 : 9728);
	}

	// Deletes the GL texture once; finalize does it for textures nobody released.
	final void delete(byte guard) {
		if (textureId > 0) {
			context.deleteTexture(textureId, -121, byteSize());
			textureId = 0;
		}
	}

	protected final void finalize() throws Throwable {
		delete((byte) -122);
		super.finalize();
	}
}

/*
 * Wraps an OpenGL cube-map texture whose six faces are square images with sides of length size,
 * and lets it be attached to a framebuffer. Each constructor binds the texture through the render
 * context, uploads all six faces, then applies texture parameters. The faces come from byte data,
 * from int data with optional mipmaps, or with no data at all. The size passed to the base class
 * is size*size*6. attach records the framebuffer target and attachment, and detach clears that
 * same point.
 */
import jaggl.OpenGL;

final class CubeMapTexture2 extends BaseTexture implements Attachment, CubeTexture {
	int size;
	static int renderCount;
	private int attachPoint;
	static int unbindCount;
	static LiveState liveState = new LiveState("LIVE", 0);
	static int bindCount;
	static CharConverter pool = new CharConverter();
	static CharConverter defaultOp = new CharConverter();
	private int boundFramebuffer;
	static IntCache queue = new IntCache(95, -2);
	static TypeFactory cacheSlot = new TypeFactory(45, 2);

	CubeMapTexture2(RenderContext renderContext, int unit, int size, boolean mipmapped, byte[][] imageData, int format) {
		super(renderContext, 34067, unit, size * size * 6, mipmapped);
		attachPoint = -1;
		boundFramebuffer = -1;
		this.size = size;
		context.bindTexture((byte) 47, this);
		// imageData needs one array per face, and each array is uploaded as level 0 of the face at
		// the looped target.
		for (int i = 0; i < 6; i++)
			OpenGL.glTexImage2Dub(34069 + i, 0, internalFormat, size, size, 0, format, 5121, imageData[i], 0);
		applyParameters(124, true);
	}

	public static void releaseAll(int code) {
		pool = null;
		if (code != -1)
			releaseAll(101);
		queue = null;
		liveState = null;
		cacheSlot = null;
	}

	public final void detach(int code) {
		bindCount++;
		OpenGL.glFramebufferTexture2DEXT(boundFramebuffer, attachPoint, 3553, 0, 0);
		// -1 marks the texture as not attached.
		boundFramebuffer = attachPoint = -1;
		int i = -115 / ((code - -59) / 52);
	}

	CubeMapTexture2(RenderContext renderContext, int first, int size) {
		super(renderContext, 34067, first, size * (size * 6), false);
		attachPoint = -1;
		boundFramebuffer = -1;
		this.size = size;
		context.bindTexture((byte) -113, this);
		for (int i = 0; i < 6; i++)
			OpenGL.glTexImage2Dub(34069 + i, 0, internalFormat, size, size, 0, TextureFormat2.getFormat(true, internalFormat), 5121, (byte[]) null, 0);
		applyParameters(99, true);
	}

	final void attach(boolean force, int texTarget, int level, int target, int attachment) {
		if (force)
			attachPoint = 75;
		renderCount++;
		OpenGL.glFramebufferTexture2DEXT(target, attachment, texTarget, textureId, level);
		// Target and attachment are recorded so detach detaches from the same point.
		attachPoint = attachment;
		boundFramebuffer = target;
	}

	CubeMapTexture2(RenderContext renderContext, int first, int size, boolean mipmapped, int[][] imageData) {
		super(renderContext, 34067, first, size * (size * 6), mipmapped);
		attachPoint = -1;
		boundFramebuffer = -1;
		this.size = size;
		context.bindTexture((byte) 72, this);
		// Without mipmaps only level 0 of each face is uploaded; otherwise each face goes through
		// MipmapGenerator instead.
		if (!mipmapped) {
			for (int i = 0; i < 6; i++)
				OpenGL.glTexImage2Di(34069 + i, 0, internalFormat, size, size, 0, 32993, context.pixelType, imageData[i], 0);
		} else {
			for (int i = 0; i < 6; i++)
				MipmapGenerator.generateMipmaps((byte) 67, size, internalFormat, 34069 + i, context.pixelType, 32993, size, imageData[i]);
		}
		applyParameters(118, true);
	}
}

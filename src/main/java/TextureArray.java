import jaggl.OpenGL;

/**
 * A GL renderbuffer: storage of one internal format and size that a framebuffer draws into
 * (FramebufferBinding.attachSurface), without a texture to sample.
 */
final class TextureArray implements Attachment {
	int width;
	int height;
	private int renderbufferId;
	private int framebufferTarget = -1;
	private int attachPoint = -1;

	// 36161 is GL_RENDERBUFFER.
	TextureArray(int internalFormat, int width, int height) {
		this.width = width;
		this.height = height;
		OpenGL.glGenRenderbuffersEXT(1, CacheHolder2.sampleBuffer, 0);
		renderbufferId = CacheHolder2.sampleBuffer[0];
		OpenGL.glBindRenderbufferEXT(36161, renderbufferId);
		OpenGL.glRenderbufferStorageEXT(36161, internalFormat, width, height);
	}

	// Target and attachment are recorded so detach clears the same point.
	final void attach(int guard, int target, int attachment) {
		OpenGL.glFramebufferRenderbufferEXT(target, attachment, 36161, renderbufferId);
		framebufferTarget = target;
		attachPoint = attachment;
	}

	public final void detach(int guard) {
		OpenGL.glFramebufferRenderbufferEXT(framebufferTarget, attachPoint, 36161, 0);
		framebufferTarget = attachPoint = -1;
	}
}

import jaggl.OpenGL;

/**
 * A one-dimensional GL texture (GL_TEXTURE_1D), such as the two-texel alpha ramp that the
 * environment-map effect fades its fog with.
 */
final class TextureImage extends BaseTexture {
	/** The window focus last reported to the server (GlVertexBuffer.processFrame). */
	static boolean focusReported;
	TextureImage(RenderContext context, int internalFormat, int width, byte[] texels, int format) {
		super(context, 3552, internalFormat, width, false);
		context.bindTexture((byte) 0, this);
		OpenGL.glPixelStorei(3317, 1);
		OpenGL.glTexImage1Dub(3552, 0, internalFormat, width, 0, format, 5121, texels, 0);
		OpenGL.glPixelStorei(3317, 4);
		applyParameters(0, true);
	}

	// mode is the GL wrap mode of s (10497 GL_REPEAT, 33071 GL_CLAMP_TO_EDGE).
	final void setWrapMode(int mode, boolean guard) {
		context.bindTexture((byte) 0, this);
		OpenGL.glTexParameteri(3552, 10242, mode);
	}
	// A zone packet type of NodeLink.handleWidgetEvent whose opcode no code names; the id and size here are chosen
	// from the unused ids and the bytes its branch reads.
	static SizedHolder typeA = new SizedHolder(14, 19);
}

import jaggl.OpenGL;

/**
 * The GLSL shader support of a GL context, and the program that uses it: generate turns a volume
 * of heights into a volume of normals, slice by slice through a framebuffer.
 */
final class Capabilities {
	private static final String NORMALS = "uniform sampler3D heights;uniform float scale;uniform vec3 texel;"
			+ "void main(){vec3 p=gl_TexCoord[0].xyz;"
			+ "float dx=texture3D(heights,p+vec3(texel.x,0.0,0.0)).r-texture3D(heights,p-vec3(texel.x,0.0,0.0)).r;"
			+ "float dy=texture3D(heights,p+vec3(0.0,texel.y,0.0)).r-texture3D(heights,p-vec3(0.0,texel.y,0.0)).r;"
			+ "vec3 n=normalize(vec3(-dx*scale,-dy*scale,1.0));"
			+ "gl_FragColor=vec4(n*0.5+0.5,texture3D(heights,p).r);}";
	private final RenderContext context;
	private final boolean fragmentShaders;
	private final boolean vertexShaders;

	Capabilities(RenderContext context, boolean fragmentShaders, boolean vertexShaders) {
		this.context = context;
		this.fragmentShaders = fragmentShaders;
		this.vertexShaders = vertexShaders;
	}

	// 35632 is GL_FRAGMENT_SHADER, 35633 GL_VERTEX_SHADER.
	boolean supports(int shaderType) {
		if (shaderType == 35632)
			return fragmentShaders && context.framebufferSupported;
		return shaderType == 35633 && vertexShaders;
	}

	/**
	 * Writes into each slice of target the normals of the heights (luminance) of source, steeper as
	 * scale grows, with the height in alpha. False when the shader does not compile or link, or the
	 * framebuffer is incomplete.
	 */
	boolean generate(Texture3D source, float scale, Texture3D target, byte code) {
		long shader = OpenGL.glCreateShaderObjectARB(35632);
		OpenGL.glShaderSourceARB(shader, NORMALS);
		OpenGL.glCompileShaderARB(shader);
		// 35713 is GL_COMPILE_STATUS, 35714 GL_LINK_STATUS.
		OpenGL.glGetObjectParameterivARB(shader, 35713, CacheHolder2.sampleBuffer, 0);
		boolean done = CacheHolder2.sampleBuffer[0] != 0;
		long program = OpenGL.glCreateProgramObjectARB();
		if (done) {
			OpenGL.glAttachObjectARB(program, shader);
			OpenGL.glLinkProgramARB(program);
			OpenGL.glGetObjectParameterivARB(program, 35714, CacheHolder2.sampleBuffer, 0);
			done = CacheHolder2.sampleBuffer[0] != 0;
		}
		if (done) {
			OpenGL.glGenFramebuffersEXT(1, CacheHolder2.sampleBuffer, 0);
			int framebuffer = CacheHolder2.sampleBuffer[0];
			OpenGL.glBindFramebufferEXT(36160, framebuffer);
			context.prepare2D((byte) 0);
			OpenGL.glViewport(0, 0, target.getWidth(), target.getHeight());
			OpenGL.glMatrixMode(5889);
			OpenGL.glLoadIdentity();
			OpenGL.glOrtho(0.0, 1.0, 0.0, 1.0, -1.0, 1.0);
			OpenGL.glMatrixMode(5888);
			context.setActiveTexture(0, (byte) 23);
			context.bindTexture(source, -2);
			OpenGL.glUseProgramObjectARB(program);
			OpenGL.glUniform1iARB(OpenGL.glGetUniformLocationARB(program, "heights"), 0);
			OpenGL.glUniform1fARB(OpenGL.glGetUniformLocationARB(program, "scale"), scale);
			OpenGL.glUniform3fARB(OpenGL.glGetUniformLocationARB(program, "texel"), 1.0F / source.getWidth(), 1.0F / source.getHeight(), 1.0F / source.getDepth());
			int depth = target.getDepth();
			for (int slice = 0; done && slice < depth; slice++) {
				// 36064 is the first colour attachment; 36053 GL_FRAMEBUFFER_COMPLETE.
				OpenGL.glFramebufferTexture3DEXT(36160, 36064, 32879, target.getTextureId(), 0, slice);
				if (OpenGL.glCheckFramebufferStatusEXT(36160) != 36053) {
					done = false;
					break;
				}
				float r = (slice + 0.5F) / depth;
				OpenGL.glBegin(7);
				OpenGL.glTexCoord3f(0.0F, 0.0F, r);
				OpenGL.glVertex2f(0.0F, 0.0F);
				OpenGL.glTexCoord3f(1.0F, 0.0F, r);
				OpenGL.glVertex2f(1.0F, 0.0F);
				OpenGL.glTexCoord3f(1.0F, 1.0F, r);
				OpenGL.glVertex2f(1.0F, 1.0F);
				OpenGL.glTexCoord3f(0.0F, 1.0F, r);
				OpenGL.glVertex2f(0.0F, 1.0F);
				OpenGL.glEnd();
			}
			OpenGL.glUseProgramObjectARB(0L);
			OpenGL.glBindFramebufferEXT(36160, 0);
			context.deleteFramebuffer(framebuffer, (byte) -122);
			context.setTexture((Texturable) null, -2);
			// Back to the view, then to 2D as it was.
			context.prepareDraw((byte) 0);
			context.prepare2D((byte) 0);
		}
		OpenGL.glDeleteObjectARB(shader);
		OpenGL.glDeleteObjectARB(program);
		return done;
	}
}

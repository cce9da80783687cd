import java.awt.Canvas;

import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeap;
import jaclib.memory.heap.NativeHeapBuffer;

import jaggl.MapBuffer;
import jaggl.OpenGL;

/**
 * The OpenGL toolkit (InputController.createRenderer makes it). It reads the context's
 * capabilities first, so where the GL binding has no context the constructor fails and the client
 * stays on the pure-Java toolkit. It draws 2D through immediate mode, keeps the fixed-function
 * state (texture units and combiners, blending, depth, fog, lights, matrices) and makes the GL
 * textures, buffers and sprites that the hardware ground, shadow, particle and effect classes use.
 * Models have no GL form in this build: createSurface refuses.
 */
final class RenderContext extends RenderContext2 {
	/**
	 * AsyncOutputBuffer.requestRoute's song switch: group groupId, file fileId of archive at volume
	 * (0..255 of the music volume); a playing track first fades out by fadeStep a tick.
	 */
	static final void dispatch(boolean check, int groupId, int volume, int fileId, int fadeStep, boolean loop, GroupCache archive) {
		MidiSequence sequence = MidiSequence.load(archive, groupId, fileId);
		if (sequence == null) {
			return;
		}
		MusicFadeSettings.step = fadeStep;
		MusicStream.current = archive;
		MusicQueue.next = sequence;
		MusicQueue.volume = volume;
		MusicFader.state = MusicTrackData.current != null ? 1 : 2;
		if (MusicFader.state == 2) {
			MusicPlayer.setVolume(volume, -1);
		}
	}

	/** The metrics of the default map label font (ErrorReporter.loadArchives; EntityDefinition labels). */
	static LoginFlags spriteSet;
	// Scratch for glGetIntegerv.
	static int[] intResult = new int[4];

	private Canvas canvas;
	private int samples;
	// Capabilities read from the context.
	int textureUnitCount;
	boolean vboSupported;
	boolean cubeMapsSupported;
	boolean framebufferSupported;
	boolean programsSupported;
	boolean compactTextures;
	boolean supportsNpotTextures;
	boolean supportsRectangleTextures;
	private boolean floatTextures;
	Capabilities capabilities;
	// Byte order of vertex and index data written for GL.
	boolean bigEndian;
	boolean littleEndian;
	// Pixel types that read packed ARGB ints as BGRA.
	int pixelType;
	int intPixelType;
	int surfaceWidth;
	int surfaceHeight;
	int textureMemory;
	int bufferMemoryUsed;
	NativeHeapBuffer stagingBuffer;
	MapBuffer mappedBuffer = new MapBuffer();
	ByteStream scratchBuffer = new ByteStream(65536);
	PacketBuffer indexData = new PacketBuffer(65536);
	int[] visibleTiles = new int[1024];
	// Scratch point lists of shadow outlines.
	int[] shadowXs = new int[64];
	int[] shadowZs = new int[64];
	boolean textureTransformEnabled;
	// Material state of the ground: blend mode, texture id and flags.
	int activeStage;
	int stageTarget;
	int stageFlags;
	float scale = 1.0F;
	int fogDepth;
	float fogOffset;
	int animationTime;
	float elapsedTime;
	BaseTexture defaultTexture;
	// Texture units: the active one, and the target and texture bound on each.
	private int activeUnit;
	int[] boundTargets;
	private int[] boundIds;
	private int boundArrayBuffer = -1;
	private int boundElementBuffer = -1;
	// 2D clip, view and projection.
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;
	private int viewX;
	private int viewY;
	private int centerX;
	private int centerY;
	private int scaleX = 512;
	private int scaleY = 512;
	private int nearPlane = 50;
	private int farPlane = 3584;
	private float depthOffset;
	private boolean in2D;
	private final float[] projection = new float[16];
	private final float[] glMatrix = new float[16];
	TextureCache textureCache;
	private final Transform modelMatrix = new Transform();
	private final Transform textureMatrix = new Transform();
	private final Transform textureTransform = new Transform();
	private Canvas4 camera = new Transform();
	private int quality;
	private int drawMode;
	private int savedColour;
	private int colour;
	private int blendMode = -1;
	private VertexLayout vertexFormat;
	private VertexBuffer2[] streams = new VertexBuffer2[4];

	RenderContext(Canvas canvas, Callback2 textureSource, int samples) {
		super(textureSource);
		this.canvas = canvas;
		this.samples = samples;
		// The first GL call: with no context on this canvas it fails, and the caller falls back.
		OpenGL.glGetIntegerv(34018, intResult, 0);
		textureUnitCount = intResult[0];
		vboSupported = hasExtension("GL_ARB_vertex_buffer_object");
		cubeMapsSupported = hasExtension("GL_ARB_texture_cube_map");
		framebufferSupported = hasExtension("GL_EXT_framebuffer_object");
		programsSupported = hasExtension("GL_ARB_vertex_program");
		compactTextures = hasExtension("GL_EXT_texture3D");
		supportsNpotTextures = hasExtension("GL_ARB_texture_non_power_of_two");
		supportsRectangleTextures = hasExtension("GL_ARB_texture_rectangle");
		floatTextures = hasExtension("GL_ARB_texture_float");
		boolean shaderObjects = hasExtension("GL_ARB_shader_objects");
		capabilities = new Capabilities(this, shaderObjects && hasExtension("GL_ARB_fragment_shader"), shaderObjects && hasExtension("GL_ARB_vertex_shader"));
		bigEndian = java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.BIG_ENDIAN;
		littleEndian = !bigEndian;
		// 33639 is GL_UNSIGNED_INT_8_8_8_8_REV, 32819 GL_UNSIGNED_INT_8_8_8_8.
		pixelType = intPixelType = bigEndian ? 32819 : 33639;
		boundTargets = new int[textureUnitCount];
		boundIds = new int[textureUnitCount];
		nativeHeap = new NativeHeap(16777216);
		stagingBuffer = nativeHeap.a(262144, false);
		surfaceWidth = canvas.getWidth();
		surfaceHeight = canvas.getHeight();
		resetClip();
		setViewport(0, 0, surfaceWidth, surfaceHeight);
		OpenGL.glEnable(2929);
		OpenGL.glDepthFunc(515);
		OpenGL.glEnable(2884);
		OpenGL.glCullFace(1029);
		OpenGL.glAlphaFunc(516, 0.0F);
		OpenGL.glEnable(3008);
		setLighting(0, ambientLight, lightIntensity, -50.0F, -60.0F, -50.0F);
		defaultTexture = new GlTexture2(this, 3553, 6408, 1, 1, false, new int[] { -1 }, false);
	}

	private static boolean hasExtension(String name) {
		String extensions = OpenGL.glGetString(7939);
		return extensions != null && (' ' + extensions + ' ').indexOf(' ' + name + ' ') >= 0;
	}

	// Texture units and textures.
	final void setActiveTexture(int unit, byte guard) {
		if (unit != activeUnit) {
			OpenGL.glActiveTexture(33984 + unit);
			activeUnit = unit;
		}
	}

	final void setActiveUnit(int unit, int guard) {
		setActiveTexture(unit, (byte) 23);
	}

	final int getActiveUnit(int guard) {
		return activeUnit;
	}

	// Binds target and name on the active unit, keeping only that target enabled there.
	private void bind(int target, int id) {
		int previous = boundTargets[activeUnit];
		if (previous != target) {
			if (previous != 0) {
				OpenGL.glBindTexture(previous, 0);
				OpenGL.glDisable(previous);
			}
			if (target != 0)
				OpenGL.glEnable(target);
			boundTargets[activeUnit] = target;
		}
		if (target != 0 && boundIds[activeUnit] != id)
			OpenGL.glBindTexture(target, id);
		boundIds[activeUnit] = id;
	}

	final void bindTexture(byte guard, BaseTexture texture) {
		if (texture == null)
			bind(0, 0);
		else
			bind(texture.target, texture.textureId);
	}

	final void bindTexture(byte guard, GlTexture texture) {
		setTexture(texture, -2);
	}

	final void setTexture(byte guard, GlTexture texture) {
		setTexture(texture, -2);
	}

	final void setTexture(Texturable texture, int guard) {
		if (texture == null) {
			bind(0, 0);
		} else if (texture instanceof BaseTexture) {
			bindTexture((byte) 0, (BaseTexture) texture);
		} else {
			GlTexture glTexture = (GlTexture) texture;
			glTexture.bind(9901);
			boundIds[activeUnit] = -1;
		}
	}

	// Binds a material texture by id; -1 or less binds none.
	final void bindTexture(byte guard, int textureId, boolean alpha, boolean mipmapped) {
		setTexture(textureId, guard);
	}

	final void setTexture(int textureId, int guard) {
		if (textureId < 0) {
			bind(0, 0);
			return;
		}
		bindTexture((byte) 0, textureCache == null ? null : textureCache.getTexture(textureId, 6602));
	}

	final void setTexture(int guard, boolean alpha, boolean mipmapped, int textureId) {
		setTexture(textureId, guard);
		setAlphaReference(0, alpha ? 128 : 0);
	}

	final void setTextureEnabled(int unit, boolean enabled) {
		setActiveTexture(unit, (byte) 23);
		if (!enabled)
			bind(0, 0);
		setActiveTexture(0, (byte) 23);
	}

	// ModelRenderBuffer loads the texture transform of its material while this is on.
	final void setActive(boolean enabled, int guard) {
		textureTransformEnabled = enabled;
		if (!enabled) {
			OpenGL.glMatrixMode(5890);
			OpenGL.glLoadIdentity();
			OpenGL.glMatrixMode(5888);
		}
	}

	final void select(int mode, int guard) {
		setTexEnv(mode, 14);
	}

	final void setTextureStage(int blend, int textureId, int flags) {
		activeStage = blend;
		stageTarget = textureId;
		stageFlags = flags;
		setTexEnv(blend, 14);
		setTexture(textureId, flags);
	}

	// GL objects are released on the drawing thread: finalizers only queue their names here, and
	// beginFrame deletes them.
	private final java.util.ArrayList<long[]> released = new java.util.ArrayList<long[]>();

	private void release(int kind, long id, int count) {
		synchronized (released) {
			released.add(new long[] { kind, id, count });
		}
	}

	private void deleteReleased() {
		synchronized (released) {
			for (int i = 0; i < released.size(); i++) {
				long[] entry = released.get(i);
				intResult[0] = (int) entry[1];
				if (entry[0] == 0) {
					OpenGL.glDeleteTextures(1, intResult, 0);
					for (int unit = 0; unit < boundIds.length; unit++)
						if (boundIds[unit] == intResult[0])
							boundIds[unit] = -1;
				} else if (entry[0] == 1)
					OpenGL.glDeleteBuffersARB(1, intResult, 0);
				else if (entry[0] == 2)
					OpenGL.glDeleteFramebuffersEXT(1, intResult, 0);
				else if (entry[0] == 3)
					OpenGL.glDeleteObjectARB(entry[1]);
				else
					OpenGL.glDeleteLists((int) entry[1], (int) entry[2]);
			}
			released.clear();
		}
	}

	final void deleteTexture(int id, int guard, int bytes) {
		release(0, id, 1);
		textureMemory -= bytes;
	}

	final boolean supportsFloatTextures() {
		return floatTextures;
	}

	// Texture environment: the combiner of the active unit.
	final void setTexEnvCombine(int rgbMode, int rgbName, int alphaMode) {
		OpenGL.glTexEnvi(8960, 8704, 34160);
		OpenGL.glTexEnvi(8960, rgbName, rgbMode);
		OpenGL.glTexEnvi(8960, rgbName + 1, alphaMode);
	}

	final void setTextureCombine(int rgbMode, int rgbName, int alphaMode) {
		setTexEnvCombine(rgbMode, rgbName, alphaMode);
	}

	final void setTexEnvSource(int operand, int source, int index, boolean rgb) {
		OpenGL.glTexEnvi(8960, (rgb ? 34176 : 34184) + index, source);
		OpenGL.glTexEnvi(8960, (rgb ? 34192 : 34200) + index, operand);
	}

	final void setCombineSource(int operand, int source, int index, boolean rgb) {
		setTexEnvSource(operand, source, index, rgb);
	}

	final void setCombineRgbSource(int operand, int source, int index, boolean rgb) {
		setTexEnvSource(operand, source, index, rgb);
	}

	final void setCombineAlphaSource(int target, int operand, int index, int source) {
		OpenGL.glTexEnvi(target, 34184 + index, source);
		OpenGL.glTexEnvi(target, 34200 + index, operand);
	}

	// Blend presets of the material effects: 0 none, 1 alpha, 2 additive, 3 multiply.
	final void setTexEnv(int mode, int guard) {
		if (mode == blendMode)
			return;
		blendMode = mode;
		if (mode == 0) {
			OpenGL.glDisable(3042);
			return;
		}
		OpenGL.glEnable(3042);
		if (mode == 1)
			OpenGL.glBlendFunc(770, 771);
		else if (mode == 2)
			OpenGL.glBlendFunc(770, 1);
		else
			OpenGL.glBlendFunc(774, 0);
	}

	final void setBlendMode(int mode) {
		setTexEnv(mode, 14);
	}

	final void setBlendMode(int guard, int mode) {
		setTexEnv(mode, 14);
	}

	// Eye-linear texgen on s with the fog range: the fog texture's coordinate grows with depth.
	final void setTexGenParams(int guard, float depth, float offset) {
		if (depth == 0.0F) {
			OpenGL.glDisable(3168);
			return;
		}
		OpenGL.glTexGeni(8192, 9472, 9216);
		OpenGL.glEnable(3168);
		fogOffset = offset;
	}

	final void setCombineMode(boolean guard, CharConverter colorOp, CharConverter alphaOp) {
		setColorOp(colorOp, 0, 0);
		setAlphaOp(alphaOp, 0, (byte) 0);
	}

	// The GL value of a texture-stage token.
	private static int glValue(CharConverter token) {
		// Operand sources: the texture, the previous stage, the constant colour.
		if (token == CubeMapTexture2.pool)
			return 5890;
		if (token == MenuWidget.cacheTable)
			return 34168;
		if (token == OverlayHandler.cache)
			return 34166;
		// Combine operations: modulate (the default), replace, add.
		if (token == CubeMapTexture2.defaultOp || token == ColorTable.defaultCombine)
			return 8448;
		if (token == OverlayHandler.colorOp || token == TileSceneRenderer.alphaOp)
			return 7681;
		if (token == MiscUtils.buffer)
			return 260;
		// Blend factors.
		if (token == MiscUtils.sourceFactor)
			return 770;
		if (token == ColorTable.destFactor)
			return 771;
		throw new IllegalArgumentException();
	}

	final void setColorOp(CharConverter op, int stage, int guard) {
		setActiveTexture(stage, (byte) 23);
		OpenGL.glTexEnvi(8960, 8704, 34160);
		OpenGL.glTexEnvi(8960, 34161, glValue(op));
	}

	final void setAlphaOp(CharConverter op, int stage, byte guard) {
		setActiveTexture(stage, (byte) 23);
		OpenGL.glTexEnvi(8960, 8704, 34160);
		OpenGL.glTexEnvi(8960, 34162, glValue(op));
	}

	final void setColorOperand(CharConverter source, int index, int guard) {
		OpenGL.glTexEnvi(8960, 34176 + index, glValue(source));
	}

	final void setAlphaOperand(CharConverter source, int index, byte guard) {
		OpenGL.glTexEnvi(8960, 34184 + index, glValue(source));
	}

	// The constant colour of the combiners.
	final void setColor(int argb, byte guard) {
		ColorBlurFilter.scratch[0] = (argb >> 16 & 0xff) / 255.0F;
		ColorBlurFilter.scratch[1] = (argb >> 8 & 0xff) / 255.0F;
		ColorBlurFilter.scratch[2] = (argb & 0xff) / 255.0F;
		ColorBlurFilter.scratch[3] = (argb >>> 24) / 255.0F;
		OpenGL.glTexEnvfv(8960, 8705, ColorBlurFilter.scratch, 0);
	}

	// The current vertex colour.
	final void setColor(int argb, int guard) {
		OpenGL.glColor4ub((byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >> 24));
	}

	final void setAlpha(boolean guard, byte alpha) {
		OpenGL.glColor4ub((byte) -1, (byte) -1, (byte) -1, alpha);
	}

	// 0 keeps the texture alpha, 1 replaces it by the constant colour's.
	final void setAlphaMode(int mode, int guard) {
		OpenGL.glTexEnvi(8960, 34184, mode == 0 ? 5890 : 34166);
	}

	final void setBlendFactors(boolean guard, CharConverter source, CharConverter dest) {
		OpenGL.glEnable(3042);
		OpenGL.glBlendFunc(glValue(source), glValue(dest));
		blendMode = -1;
	}

	// Render state.
	final void setAlphaReference(int guard, int reference) {
		OpenGL.glAlphaFunc(516, reference / 255.0F);
	}

	final void setAlphaBlend(int reference, boolean guard) {
		setAlphaReference(0, reference);
	}

	final void setDepthTest(boolean guard, boolean enabled) {
		if (enabled)
			OpenGL.glEnable(2929);
		else
			OpenGL.glDisable(2929);
	}

	final void setDepthTestEnabled(int guard, boolean enabled) {
		setDepthTest(false, enabled);
	}

	final void setDepthWrite(boolean guard, boolean enabled) {
		OpenGL.glDepthMask(enabled);
	}

	final void setDepthMask(boolean enabled, int guard) {
		setDepthWrite(false, enabled);
	}

	final void setCulling(byte guard, boolean enabled) {
		if (enabled)
			OpenGL.glEnable(2884);
		else
			OpenGL.glDisable(2884);
	}

	// -2 draws both faces, other modes cull the back ones.
	final void setCullMode(int mode, int guard) {
		setCulling((byte) 0, mode != -2);
	}

	final void setLighting(boolean enabled, int guard) {
		if (enabled)
			OpenGL.glEnable(2896);
		else
			OpenGL.glDisable(2896);
	}

	final void setLighting(int guard, boolean enabled) {
		setLighting(enabled, guard);
	}

	final void setLightingEnabled(byte guard, boolean enabled) {
		setLighting(enabled, guard);
	}

	final void enableLights(int count) {
		for (int light = 0; light < 8; light++) {
			if (light < count)
				OpenGL.glEnable(16384 + light);
			else
				OpenGL.glDisable(16384 + light);
		}
	}

	final void setLighting(int colour, float ambient, float diffuse, float dirX, float dirY, float dirZ) {
		ambientLight = ambient;
		lightIntensity = diffuse;
		float length = (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
		lightDirection[0] = length == 0.0F ? 0.0F : dirX / length;
		lightDirection[1] = length == 0.0F ? 0.0F : dirY / length;
		lightDirection[2] = length == 0.0F ? 0.0F : dirZ / length;
		applyLightParams(0);
	}

	// Sends the ambient level and the two directional lights (front, and back from the opposite side).
	final void applyLightParams(int guard) {
		float[] values = ColorBlurFilter.scratch;
		values[0] = values[1] = values[2] = ambientLight * brightness;
		values[3] = 1.0F;
		OpenGL.glLightModelfv(2899, values, 0);
		values[0] = values[1] = values[2] = lightIntensity * brightness;
		OpenGL.glLightfv(16384, 4609, values, 0);
		values[0] = values[1] = values[2] = backLightIntensity * brightness;
		OpenGL.glLightfv(16385, 4609, values, 0);
		values[0] = -lightDirection[0];
		values[1] = -lightDirection[1];
		values[2] = -lightDirection[2];
		values[3] = 0.0F;
		OpenGL.glLightfv(16384, 4611, values, 0);
		values[0] = lightDirection[0];
		values[1] = lightDirection[1];
		values[2] = lightDirection[2];
		OpenGL.glLightfv(16385, 4611, values, 0);
	}

	final void setScale(float scale) {
		this.scale = scale;
		OpenGL.glMatrixMode(5888);
		OpenGL.glLoadIdentity();
		OpenGL.glScalef(scale, scale, scale);
	}

	final void setFogEnabled(int guard, boolean enabled) {
		if (enabled)
			OpenGL.glEnable(2912);
		else
			OpenGL.glDisable(2912);
	}

	final void setFogRange(int near, int far, int colour) {
		fogNear = near;
		fogFar = far;
		fogColor = colour;
		fogDepth = far - near;
		OpenGL.glFogi(2917, 9729);
		OpenGL.glFogf(2915, (float) near);
		OpenGL.glFogf(2916, (float) far);
		setColor(colour | 0xff000000, (byte) 0);
		OpenGL.glFogfv(2918, ColorBlurFilter.scratch, 0);
	}

	final void setRenderMode(int mode) {
		drawMode = mode;
	}

	// Depth offset (clip height): moves later draws toward the eye by shifting the projection.
	final void setClipHeight(byte guard, float height) {
		depthOffset = height;
	}

	final void setDepthOffset(float offset, int guard) {
		setClipHeight((byte) 0, offset);
	}

	final void applyClipHeight(byte guard) {
		loadProjection(depthOffset);
	}

	final void applyDepthOffset(boolean guard) {
		applyClipHeight((byte) 0);
	}

	final void resetClipHeight(int guard) {
		depthOffset = 0.0F;
		loadProjection(0.0F);
	}

	final void clearDepthOffset(byte guard) {
		resetClipHeight(0);
	}

	// Matrices.
	private void loadProjection(float offset) {
		float near = nearPlane;
		float far = farPlane;
		java.util.Arrays.fill(projection, 0.0F);
		projection[0] = 2.0F * scaleX / viewWidth;
		projection[5] = 2.0F * scaleY / viewHeight;
		projection[8] = 2.0F * (centerX - viewWidth / 2) / viewWidth;
		projection[9] = 2.0F * (viewHeight / 2 - centerY) / viewHeight;
		projection[10] = (far + near) / (far - near);
		projection[11] = 1.0F;
		projection[14] = -2.0F * far * near / (far - near) - offset;
		OpenGL.glMatrixMode(5889);
		OpenGL.glLoadMatrixf(projection, 0);
		OpenGL.glMatrixMode(5888);
	}

	private float[] toGl(Transform matrix) {
		return matrix.writeColumnMajor(glMatrix, (byte) -92);
	}

	final float[] getProjectionMatrix(byte guard) {
		return projection;
	}

	final void applyProjection(int guard) {
		loadProjection(depthOffset);
	}

	final Transform getModelMatrix(byte guard) {
		return modelMatrix;
	}

	final Transform getTextureMatrix(byte guard) {
		return textureMatrix;
	}

	final Transform getTextureTransform(byte guard) {
		return textureTransform;
	}

	final ViewMatrix getViewMatrix(int guard) {
		return new ViewMatrix(toGl((Transform) camera));
	}

	final void loadMatrix(MatrixTarget target, byte guard) {
		OpenGL.glMatrixMode(target.glMode);
		OpenGL.glLoadMatrixf(toGl(target == MatrixTarget.textureMatrix ? textureMatrix : modelMatrix), 0);
		OpenGL.glMatrixMode(5888);
	}

	final void updateTransform(boolean guard) {
		OpenGL.glMatrixMode(5890);
		OpenGL.glLoadMatrixf(toGl(textureTransform), 0);
		OpenGL.glMatrixMode(5888);
	}

	final void restoreMatrices(int guard) {
		OpenGL.glMatrixMode(5890);
		OpenGL.glLoadIdentity();
		OpenGL.glMatrixMode(5888);
		OpenGL.glLoadMatrixf(toGl((Transform) camera), 0);
	}

	final void resetTransform(byte guard) {
		OpenGL.glMatrixMode(5888);
		OpenGL.glLoadMatrixf(toGl((Transform) camera), 0);
	}

	final void setTextureTransform(int guard, int originX, int originY, int slot) {
		OpenGL.glMatrixMode(5890);
		OpenGL.glLoadIdentity();
		OpenGL.glTranslatef(-originX / 128.0F, -originY / 128.0F, 0.0F);
		OpenGL.glMatrixMode(5888);
	}

	// Shadow pass: renders into a size-square viewport seen from above.
	final void beginShadowPass(int size) {
		OpenGL.glViewport(0, 0, size, size);
		OpenGL.glMatrixMode(5889);
		OpenGL.glLoadIdentity();
		OpenGL.glMatrixMode(5888);
	}

	// 2D: orthographic pixel coordinates with depth off, as sprites and fonts draw.
	final void prepare2D(byte guard) {
		if (in2D)
			return;
		in2D = true;
		OpenGL.glViewport(0, 0, surfaceWidth, surfaceHeight);
		OpenGL.glMatrixMode(5889);
		OpenGL.glLoadIdentity();
		OpenGL.glOrtho(0.0, (double) surfaceWidth, (double) surfaceHeight, 0.0, -1.0, 1.0);
		OpenGL.glMatrixMode(5888);
		OpenGL.glLoadIdentity();
		OpenGL.glDisable(2929);
		OpenGL.glDisable(2896);
		OpenGL.glDisable(2912);
	}

	final void prepareSprite(int guard) {
		prepare2D((byte) 0);
	}

	final void prepareDraw(byte guard) {
		if (in2D) {
			in2D = false;
			OpenGL.glViewport(viewX, surfaceHeight - viewY - viewHeight, viewWidth, viewHeight);
			loadProjection(depthOffset);
			OpenGL.glEnable(2929);
		}
	}

	final void flushState(int guard) {
		setActiveTexture(0, (byte) 23);
		setTexEnvCombine(8448, 34161, 8448);
	}

	// One textured quad over the unit square, mapped by the model and texture matrices.
	final void drawQuad(boolean guard) {
		OpenGL.glBegin(7);
		OpenGL.glTexCoord2f(0.0F, 0.0F);
		OpenGL.glVertex2f(0.0F, 0.0F);
		OpenGL.glTexCoord2f(1.0F, 0.0F);
		OpenGL.glVertex2f(1.0F, 0.0F);
		OpenGL.glTexCoord2f(1.0F, 1.0F);
		OpenGL.glVertex2f(1.0F, 1.0F);
		OpenGL.glTexCoord2f(0.0F, 1.0F);
		OpenGL.glVertex2f(0.0F, 1.0F);
		OpenGL.glEnd();
	}

	final int[] readPixels(int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		OpenGL.glReadPixelsi(x, surfaceHeight - y - height, width, height, 32993, intPixelType, pixels, 0);
		// GL rows run bottom-up.
		for (int row = 0; row < height / 2; row++) {
			for (int column = 0; column < width; column++) {
				int top = row * width + column;
				int bottom = (height - row - 1) * width + column;
				int swap = pixels[top];
				pixels[top] = pixels[bottom];
				pixels[bottom] = swap;
			}
		}
		return pixels;
	}

	// Buffers.
	final void bindBuffer(int target, int id) {
		if (target == 34963) {
			if (boundElementBuffer == id)
				return;
			boundElementBuffer = id;
		} else {
			if (boundArrayBuffer == id)
				return;
			boundArrayBuffer = id;
		}
		OpenGL.glBindBufferARB(target, id);
	}

	final void deleteBuffer(int id, byte guard, int bytes) {
		release(1, id, 1);
		bufferMemoryUsed -= bytes;
		if (boundArrayBuffer == id)
			boundArrayBuffer = -1;
		if (boundElementBuffer == id)
			boundElementBuffer = -1;
	}

	final void releaseBuffer(byte guard, GlBuffer buffer) {
		buffer.delete();
	}

	final void deleteFramebuffer(int id, byte guard) {
		release(2, id, 1);
	}

	final void deleteLists(int base, int count) {
		release(4, base, count);
	}

	// The texture cache that material textures are bound from (SceneHelper2 makes and sets it).
	final TextureCache createCache(int bytes) {
		return new TextureCache(this, textureSource);
	}

	final void setCache(TextureCache cache) {
		textureCache = cache;
	}

	final void freeNative(long object, int guard) {
		release(3, object, 1);
	}

	final NativeHeapBuffer allocateBuffer(boolean clear, int size, int guard) {
		return nativeHeap.a(size, clear);
	}

	final NativeHeapBuffer allocateHeapBuffer(boolean clear, int size, int guard) {
		return allocateBuffer(clear, size, guard);
	}

	final Stream createStream(byte guard, Buffer buffer) {
		return new Stream(buffer);
	}

	final int typeSize(int guard, int type) {
		// 5121 unsigned byte, 5123 unsigned short, 5125 unsigned int, 5126 float.
		return type == 5121 || type == 5120 ? 1 : type == 5123 || type == 5122 ? 2 : 4;
	}

	final BufferObject createVertexBuffer(NativeHeapBuffer data, int length, boolean dynamic, boolean guard, int stride) {
		return new VertexBuffer(this, stride, data, length, dynamic);
	}

	final BufferObject createBuffer(NativeHeapBuffer data, int length, boolean dynamic, boolean guard, int stride) {
		return createVertexBuffer(data, length, dynamic, guard, stride);
	}

	final BufferObject createVertexBuffer(boolean dynamic, byte[] data, int stride, int guard, int length) {
		return new VertexBuffer(this, stride, data, length, dynamic);
	}

	final BufferObject createBuffer(boolean dynamic, byte[] data, int stride, int guard, int length) {
		return createVertexBuffer(dynamic, data, stride, guard, length);
	}

	final ElementBuffer createIndexBuffer(byte[] data, boolean dynamic, int length, int type, int guard) {
		return new ElementBuffer(this, type, data, length, dynamic);
	}

	final ElementBuffer createIndexBuffer(int length, boolean dynamic, byte[] data, int type, int guard) {
		return new ElementBuffer(this, type, data, length, dynamic);
	}

	final VertexBuffer2 createVertexBuffer(boolean dynamic, byte guard) {
		return new GlVertexBuffer(this, dynamic);
	}

	final Disposable2 createIndexBuffer(boolean dynamic, boolean guard) {
		return new IndexBuffer(this, TextureFormat.INDEX16, dynamic);
	}

	// A shared index buffer of at least size bytes, grown as needed.
	private IndexBuffer sharedIndices;

	final Disposable2 getIndexBuffer(int size, byte guard) {
		if (sharedIndices == null)
			sharedIndices = new IndexBuffer(this, TextureFormat.INDEX16, true);
		sharedIndices.resize(size, 0);
		return sharedIndices;
	}

	final VertexLayout createVertexFormat(ElementSource[] sources, int guard) {
		return new VertexLayout(sources);
	}

	final void setVertexFormat(byte guard, VertexLayout format) {
		vertexFormat = format;
	}

	final void setVertexStream(int guard, int stream, VertexBuffer2 buffer) {
		streams[stream] = buffer;
	}

	// Points the fixed-function arrays at the bound streams as the vertex format lays them out.
	private void applyStreams() {
		for (int stream = 0; stream < vertexFormat.sources.length; stream++) {
			GlVertexBuffer buffer = (GlVertexBuffer) streams[stream];
			LayerType[] elements = vertexFormat.sources[stream].elements;
			int stride = 0;
			for (int element = 0; element < elements.length; element++)
				stride += elements[element].totalSize;
			buffer.bind(-120);
			long offset = buffer.getBufferAddress(18456);
			for (int element = 0; element < elements.length; element++) {
				LayerType type = elements[element];
				int unit = type.totalSize / type.slots;
				enableArray(type.index, type.slots, unit == 1 ? 5121 : 5126, stride, offset);
				offset += type.totalSize;
			}
		}
	}

	// Attribute 0 is the position, 1 the normal, 2 the colour; 4 the texture coordinates of unit 0,
	// 3 those of unit 1, 5 and 6 those of units 1 and 2.
	private void enableArray(int attribute, int size, int type, int stride, long offset) {
		if (attribute == 0) {
			OpenGL.glEnableClientState(32884);
			OpenGL.glVertexPointer(size, type, stride, offset);
		} else if (attribute == 1) {
			OpenGL.glEnableClientState(32885);
			OpenGL.glNormalPointer(type, stride, offset);
		} else if (attribute == 2) {
			OpenGL.glEnableClientState(32886);
			OpenGL.glColorPointer(size, type, stride, offset);
		} else {
			OpenGL.glClientActiveTexture(33984 + (attribute == 4 ? 0 : attribute == 3 ? 1 : attribute - 4));
			OpenGL.glEnableClientState(32888);
			OpenGL.glTexCoordPointer(size, type, stride, offset);
			OpenGL.glClientActiveTexture(33984);
		}
	}

	final void drawIndexed(int firstVertex, int vertexCount, Disposable2 indices, int primitiveCount, int guard, DrawMode mode, int firstIndex) {
		applyStreams();
		IndexBuffer buffer = (IndexBuffer) indices;
		buffer.bind(-120);
		int indexSize = buffer.getIndexBuffer((byte) -40).size;
		OpenGL.glDrawRangeElements(mode.glMode, firstVertex, firstVertex + vertexCount - 1, primitiveCount * mode.verticesPerPrimitive, indexSize == 4 ? 5125 : 5123, buffer.getBufferAddress(18456) + (long) firstIndex * indexSize);
	}

	// Old-style arrays: each entry names its buffer, type, size and offset.
	final void bindVertexAttributes(TileEntry normal, int guard, TileEntry texCoord, TileEntry position, TileEntry colour) {
		setPointer(position, 0);
		setPointer(normal, 1);
		setPointer(colour, 2);
		setPointer(texCoord, 3);
	}

	final void setPointers(TileEntry normal, int guard, TileEntry texCoord, TileEntry position, TileEntry colour) {
		bindVertexAttributes(normal, guard, texCoord, position, colour);
	}

	final void setArrays(TileEntry normal, int guard, TileEntry texCoord, TileEntry position, TileEntry colour) {
		bindVertexAttributes(normal, guard, texCoord, position, colour);
	}

	private void setPointer(TileEntry entry, int attribute) {
		int state = attribute == 0 ? 32884 : attribute == 1 ? 32885 : attribute == 2 ? 32886 : 32888;
		if (entry == null) {
			OpenGL.glDisableClientState(state);
			return;
		}
		((GlBuffer) entry.owner).bind();
		// TileEntry holds the GL type in index, the component count in level and the byte offset in kind.
		enableArray(attribute, entry.level, entry.index, entry.owner.getBase(-18831), entry.owner.getOffset((byte) -100) + entry.kind);
	}

	final void drawElements(int guard, int count, int mode, int offset, ElementBuffer indices) {
		indices.bind();
		OpenGL.glDrawElements(mode, count, indices.getUsage((byte) -100), (long) offset);
	}

	final void drawIndexed(int guard, int count, int mode, int offset, ElementBuffer indices) {
		drawElements(guard, count, mode, offset, indices);
	}

	final void drawIndexedTriangles(int guard, int count, int mode, int offset, ElementBuffer indices) {
		drawElements(guard, count, mode, offset, indices);
	}

	final void drawArrays(int first, int count, int guard, int mode) {
		OpenGL.glDrawArrays(mode, first, count);
	}

	// Textures and sprites of the hardware API.
	// Without non-power-of-two support the texture is padded; getWidth and getHeight tell.
	final TextureObject createTexture(int width, TextureFormat format, int guard, int height, FaultSentinel filter) {
		if (!supportsNpotTextures) {
			width = PingWorker.nextPowerOfTwo((byte) -128, width);
			height = PingWorker.nextPowerOfTwo((byte) -128, height);
		}
		return new Texture2D(this, 3553, width, height, false, new int[width * height]);
	}

	final TextureObject createTexture(int[] pixels, int height, int stride, int width, boolean mipmapped, int guard, int offset) {
		int[] packed = pixels;
		if (offset != 0 || stride != width) {
			packed = new int[width * height];
			for (int row = 0; row < height; row++)
				System.arraycopy(pixels, offset + row * stride, packed, row * width, width);
		}
		return new Texture2D(this, 3553, width, height, mipmapped, packed);
	}

	final TextureObject createSprite(int width, int height, boolean mipmapped, int[] pixels, boolean alpha) {
		return new Texture2D(this, 3553, width, height, mipmapped, pixels);
	}

	final TextureObject createFloatSprite(FaultSentinel format, int width, boolean alpha, int guard, float[] pixels, int height) {
		return new Texture2D(this, 3553, alpha ? 34842 : 34843, width, height, true, pixels, alpha ? 6408 : 6407);
	}

	final TextureObject createRgbSprite(int width, int height, boolean mipmapped, int[] pixels, boolean alpha) {
		return new Texture2D(this, 3553, width, height, mipmapped, pixels);
	}

	final TextureObject createIndexedSprite(byte guard, int width, byte[] pixels, int height, boolean mipmapped, FaultSentinel format) {
		int glFormat = MidiSynth.getPixelFormat(-94, format);
		return new Texture2D(this, 3553, glFormat, width, height, mipmapped, pixels, glFormat);
	}

	final boolean canCreateTexture(FaultSentinel layout, TextureFormat type, boolean mipmapped) {
		return type == TextureFormat.unsignedByte || floatTextures;
	}

	// Volume textures need GL_EXT_texture3D.
	final boolean canCreateVolume(FaultSentinel layout, int guard, TextureFormat type) {
		return compactTextures && canCreateTexture(layout, type, false);
	}

	final TextureResource createVolumeTexture(int width, int depth, int height, FaultSentinel layout, byte[] texels, int guard) {
		return new Texture3D(this, layout, width, height, depth, texels);
	}

	final CubeTexture createCubeTexture(byte guard, boolean alpha, int size, int[][] faces) {
		return new CubeMapTexture2(this, alpha ? 6408 : 6407, size, true, faces);
	}

	// Canvas3: 2D drawing in immediate mode.
	private void setColour2D(int argb, int mode) {
		prepare2D((byte) 0);
		bind(0, 0);
		setTexEnv(mode == 0 ? 0 : mode == 2 ? 2 : 1, 14);
		OpenGL.glColor4ub((byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, mode == 0 ? (byte) -1 : (byte) (argb >>> 24));
	}

	final void fillRectBlend(int x, int y, int width, int height, int argb, int mode) {
		setColour2D(argb, mode);
		OpenGL.glBegin(7);
		OpenGL.glVertex2i(x, y);
		OpenGL.glVertex2i(x, y + height);
		OpenGL.glVertex2i(x + width, y + height);
		OpenGL.glVertex2i(x + width, y);
		OpenGL.glEnd();
	}

	final void drawRect(int x, int y, int width, int height, int argb, int mode) {
		setColour2D(argb, mode);
		OpenGL.glBegin(2);
		OpenGL.glVertex2f(x + 0.5F, y + 0.5F);
		OpenGL.glVertex2f(x + 0.5F, y + height - 0.5F);
		OpenGL.glVertex2f(x + width - 0.5F, y + height - 0.5F);
		OpenGL.glVertex2f(x + width - 0.5F, y + 0.5F);
		OpenGL.glEnd();
	}

	final void fillSpan(int x, int y, int length, int argb, int mode) {
		drawLine(x, y, x + length, y, argb, mode);
	}

	final void drawVLine(int x, int y, int length, int argb, int mode) {
		drawLine(x, y, x, y + length, argb, mode);
	}

	final void drawLine(int x1, int y1, int x2, int y2, int argb, int mode) {
		setColour2D(argb, mode);
		OpenGL.glBegin(1);
		OpenGL.glVertex2f(x1 + 0.5F, y1 + 0.5F);
		OpenGL.glVertex2f(x2 + 0.5F, y2 + 0.5F);
		OpenGL.glEnd();
	}

	// A shape is an alpha texture: drawn in the current colour it keeps the pixels inside its rows.
	final void drawSpans(int argb, ClipShape shape, int x, int y) {
		Texture2D mask = ((TextureLoader) shape).texture;
		setColour2D(argb, 1);
		bindTexture((byte) 0, mask);
		float right = mask.identityScale ? 1.0F : mask.scaleX;
		float bottom = mask.identityScale ? 1.0F : mask.scaleY;
		OpenGL.glBegin(7);
		OpenGL.glTexCoord2f(0.0F, 0.0F);
		OpenGL.glVertex2i(x, y);
		OpenGL.glTexCoord2f(0.0F, bottom);
		OpenGL.glVertex2i(x, y + mask.height);
		OpenGL.glTexCoord2f(right, bottom);
		OpenGL.glVertex2i(x + mask.width, y + mask.height);
		OpenGL.glTexCoord2f(right, 0.0F);
		OpenGL.glVertex2i(x + mask.width, y);
		OpenGL.glEnd();
		bind(0, 0);
	}

	// The line is drawn where the shape's alpha texture, placed at (shapeX, shapeY), lets it.
	final void drawSpanSprite(int x1, int y1, int x2, int y2, int argb, int mode, ClipShape shape, int shapeX, int shapeY) {
		Texture2D mask = ((TextureLoader) shape).texture;
		setColour2D(argb, mode);
		bindTexture((byte) 0, mask);
		float scaleU = (mask.identityScale ? 1.0F : mask.scaleX) / mask.width;
		float scaleV = (mask.identityScale ? 1.0F : mask.scaleY) / mask.height;
		OpenGL.glBegin(1);
		OpenGL.glTexCoord2f((x1 - shapeX) * scaleU, (y1 - shapeY) * scaleV);
		OpenGL.glVertex2f(x1 + 0.5F, y1 + 0.5F);
		OpenGL.glTexCoord2f((x2 - shapeX) * scaleU, (y2 - shapeY) * scaleV);
		OpenGL.glVertex2f(x2 + 0.5F, y2 + 0.5F);
		OpenGL.glEnd();
		bind(0, 0);
	}

	final void setClip(int left, int top, int right, int bottom) {
		clipLeft = Math.max(left, 0);
		clipTop = Math.max(top, 0);
		clipRight = Math.min(right, surfaceWidth);
		clipBottom = Math.min(bottom, surfaceHeight);
		OpenGL.glEnable(3089);
		OpenGL.glScissor(clipLeft, surfaceHeight - clipBottom, Math.max(clipRight - clipLeft, 0), Math.max(clipBottom - clipTop, 0));
	}

	final void getClipRect(int[] out) {
		out[0] = clipLeft;
		out[1] = clipTop;
		out[2] = clipRight;
		out[3] = clipBottom;
	}

	final void resetClip() {
		clipLeft = 0;
		clipTop = 0;
		clipRight = surfaceWidth;
		clipBottom = surfaceHeight;
		OpenGL.glDisable(3089);
	}

	final void clearScreen(int argb) {
		OpenGL.glClearColor((argb >> 16 & 0xff) / 255.0F, (argb >> 8 & 0xff) / 255.0F, (argb & 0xff) / 255.0F, 1.0F);
		OpenGL.glClear(16640);
	}

	final void beginFrame() {
		animationTime = (int) System.currentTimeMillis();
		elapsedTime = (animationTime & 0x7fffffff) / 1000.0F;
		deleteReleased();
		OpenGL.glClear(256);
	}

	final void paintNow() throws RenderException {
		OpenGL.glFlush();
	}

	final void attachCanvas(Canvas target) {
		canvas = target;
		surfaceWidth = target.getWidth();
		surfaceHeight = target.getHeight();
		resetClip();
	}

	final void drawCanvas(Canvas target) {
		attachCanvas(target);
	}

	final void setBrightness(float level) {
		brightness = level;
		applyLightParams(0);
	}

	final void setMode(int mode) {
		drawMode = mode;
	}

	final void setTextureFilter(int level) {
		quality = level;
	}

	final void setDepthRange(int near, int far) {
		nearPlane = near;
		farPlane = far;
		loadProjection(depthOffset);
	}

	final void pushState(int offset, int rgb, int bias, int reserved) {
		savedColour = colour;
		setState(offset, rgb, bias, reserved);
	}

	final void restoreState() {
		colour = savedColour;
		setFogRange(fogNear, fogFar, colour);
	}

	// The fog: offset moves its start, rgb is its colour.
	final void setState(int offset, int rgb, int bias, int reserved) {
		colour = rgb;
		setFogRange(offset, farPlane, rgb);
	}

	// The fog colour (setFog): the GL fog takes it in place of the software toolkit's depth tint.
	final void setColour(int rgb, int translucency, int reserved) {
		colour = rgb & 0xffffff;
		setFogRange(fogNear, fogFar, colour);
	}

	final void setLights(int count, Clip[] lights) {
		enableLights(Math.min(count, 6) + 2);
	}

	final ColorTexture createTexture(int[] argbPixels, int offset, int scanWidth, int width, int height) {
		return new ErrorReporter(this, width, height, argbPixels, offset, scanWidth);
	}

	final ColorTexture createBitmap(IndexedSprite sprite, boolean keepIndexed) {
		int[] pixels = sprite.toArgb();
		return new ErrorReporter(this, sprite.width, sprite.height, pixels, 0, sprite.width);
	}

	final ColorTexture copyRegion(int x, int y, int width, int height, boolean withAlpha) {
		int[] pixels = readPixels(x, y, width, height);
		if (!withAlpha) {
			for (int i = 0; i < pixels.length; i++)
				pixels[i] |= 0xff000000;
		}
		return new ErrorReporter(this, width, height, pixels, 0, width);
	}

	final ClipShape createSpanSet(int width, int height, int[] rowOffsets, int[] rowWidths) {
		return LoginSession.createPixelBuffer((byte) 0, rowOffsets, this, width, rowWidths, height);
	}

	final BaseRenderer createPolygonBatch(LoginFlags metrics, IndexedSprite[] glyphs, boolean filled) {
		return new GlyphAtlas(this, metrics, glyphs, filled);
	}

	// One GL context draws on one thread: there are no per-thread contexts, passes or region
	// buffers to manage, and no flags that change how it draws.
	final void setFlags(int flags) {
	}

	final void beginPass(int pass) {
	}

	final void endPass(int pass) {
	}

	// Draws the particles of a scene tile, depth sorted, through the GL particle renderer.
	private TerrainRenderer particleRenderer;

	final void drawEntities(ClipRegion region) {
		if (particleRenderer == null)
			particleRenderer = new TerrainRenderer();
		particleRenderer.collectFaces(region, this, (byte) -22);
	}

	final void startSprite(int index) {
	}

	final SceneRenderer createSurface(ModelData2 model, int flags, int mask, int ambient, int contrast) {
		throw new IllegalStateException("no GL model in this build");
	}

	// createSurface refuses, so no surface here has a GL form to draw.
	final void renderSurface(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags) {
		throw new IllegalStateException("no GL model in this build");
	}

	final void renderBatch(SceneRenderer[] surfaces, ClipRegion region, Canvas4 view, CapsuleRegion[] capsules, int flags) {
		throw new IllegalStateException("no GL model in this build");
	}

	final TileGrid2 createTileGrid(int sizeX, int sizeY, int[][] heights, int[][] shading, int tileScale, int minLevel, int maxLevel) {
		return new TerrainRegion(this, minLevel, maxLevel, sizeX, sizeY, heights, shading, tileScale);
	}

	final Canvas4 createCamera() {
		return new Transform();
	}

	final Canvas4 getCurrentCamera() {
		return camera;
	}

	// The depth plane is the camera's forward axis: the third row of the view matrix.
	final void setCamera(Canvas4 camera) {
		this.camera = camera;
		float[] m = toGl((Transform) camera);
		if (depthPlane == null)
			depthPlane = new DepthPlane();
		depthPlane.normalX = m[2];
		depthPlane.normalY = m[6];
		depthPlane.normalZ = m[10];
		depthPlane.distance = m[14];
		resetTransform((byte) 0);
	}

	// The point through the camera and the projection the scene is drawn with (loadProjection):
	// x and y from the view's top-left and the depth, or -1 in all three outside the depth range
	// or the view.
	final void projectPoint(int x, int y, int z, int[] out) {
		Transform view = (Transform) camera;
		float depth = view.m02 * x + view.m12 * y + view.m22 * z + view.tz;
		int screenX = -1;
		int screenY = -1;
		if (depth >= nearPlane && depth <= farPlane) {
			screenX = (int) (centerX + scaleX * (view.m00 * x + view.m10 * y + view.m20 * z + view.tx) / depth);
			screenY = (int) (centerY - scaleY * (view.m01 * x + view.m11 * y + view.m21 * z + view.ty) / depth);
		}
		if (screenX < 0 || screenX >= viewWidth || screenY < 0 || screenY >= viewHeight) {
			out[0] = out[1] = out[2] = -1;
			return;
		}
		out[0] = screenX;
		out[1] = screenY;
		out[2] = (int) depth;
	}

	final void setViewport(int x, int y, int width, int height) {
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		centerX = width / 2;
		centerY = height / 2;
		in2D = true;
		prepareDraw((byte) 0);
	}

	final void setProjection(int centerX, int centerY, int scaleX, int scaleY) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		focal = scaleX;
		loadProjection(depthOffset);
	}

	final int getNearPlane() {
		return nearPlane;
	}

	final int getFarPlane() {
		return farPlane;
	}

	final int combineFlags(int flags, int extra) {
		return flags | extra;
	}

	final int applyMask(int flags, int mask) {
		return flags & mask ^ mask;
	}

	final boolean isReadyToDraw() {
		return true;
	}

	// True when any of the segment's end points lies inside the view frustum.
	final boolean isLineVisible(int x1, int y1, int z1, int x2, int y2, int z2) {
		return inView(x1, y1, z1) || inView(x2, y2, z2);
	}

	private boolean inView(int x, int y, int z) {
		float[] m = toGl((Transform) camera);
		float eyeZ = m[2] * x + m[6] * y + m[10] * z + m[14];
		if (eyeZ < nearPlane || eyeZ > farPlane)
			return false;
		float eyeX = m[0] * x + m[4] * y + m[8] * z + m[12];
		float eyeY = m[1] * x + m[5] * y + m[9] * z + m[13];
		float screenX = centerX + eyeX * scaleX / eyeZ;
		float screenY = centerY + eyeY * scaleY / eyeZ;
		return screenX >= 0 && screenX < viewWidth && screenY >= 0 && screenY < viewHeight;
	}

	final boolean isAccelerated() {
		return true;
	}

	final boolean supportsShadows() {
		return true;
	}

	final boolean supportsWater() {
		return programsSupported;
	}

	final boolean hasExtraMipmap() {
		return true;
	}

	final int getShadowQuality() {
		return quality;
	}

	final int getMaxLights() {
		return 4;
	}

	final boolean usesAltColour() {
		return false;
	}

	final boolean usesDetailedModels() {
		return true;
	}

	final boolean usesExtendedFov() {
		return true;
	}

	final boolean supportsCache() {
		return true;
	}

	// Whether RenderPipeline may use its extended material modes (4, 8 and 9); it needs what
	// hasFullSupport needs.
	final boolean hasExtendedFeatures() {
		return hasFullSupport();
	}

	final boolean hasFullSupport() {
		return vboSupported && textureUnitCount >= 2;
	}

	final boolean supportsBrightness() {
		return true;
	}

	final boolean hasTintSupport() {
		return true;
	}

	final boolean needsVisibilityMap() {
		return false;
	}
}

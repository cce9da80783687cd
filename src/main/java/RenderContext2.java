import jaclib.memory.Buffer;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeap;
import jaclib.memory.heap.NativeHeapBuffer;

/**
 * The hardware toolkit base that the OpenGL and Direct3D toolkits share: lighting, fog and view
 * state read by the hardware ground, shadow and particle renderers, and the device operations
 * that each toolkit implements on its own API.
 */
abstract class RenderContext2 extends Canvas3 {
	static IntCache altIntCache;

	// One of the server's per-item flag bits (NoiseGenerator.isSolid): bit 0x2000.
	static final boolean isOccupied(int flags, byte check, int unused) {
		return (flags & 0x2000) != 0;
	}
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	// Lighting: ambient level, front and back intensities and the unit light direction.
	float ambientLight = 0.75F;
	float lightIntensity = 1.1F;
	float backLightIntensity = 0.69921875F;
	float[] lightDirection = new float[3];
	float brightness = 1.0F;
	// Fog range and colour.
	int fogNear;
	int fogFar;
	int fogColor;
	// Vertex colour byte order: 0 when colours are written as RGBA, 1 as BGRA.
	int colorFormat;
	int colorOrder;
	// Shadow-map projection: height skews (fixed point over 256), shift from tiles to shadow texels.
	int heightSkewX;
	int heightSkewZ;
	int scaleShift;
	int shiftBits;
	int viewWidth;
	int viewHeight;
	int focal;
	int textureSize = 128;
	NativeHeap nativeHeap;
	Texturable blankTexture;
	// Null until a camera is set.
	DepthPlane depthPlane;
	VertexLayout vertexLayout;

	RenderContext2(Callback2 textureSource) {
		super(textureSource);
	}

	// Buffers and streams.
	abstract VertexBuffer2 createVertexBuffer(boolean dynamic, byte guard);

	abstract Disposable2 createIndexBuffer(boolean dynamic, boolean wide);

	abstract Disposable2 getIndexBuffer(int size, byte guard);

	abstract Stream createStream(byte guard, Buffer buffer);

	abstract NativeHeapBuffer allocateBuffer(boolean clear, int size, int guard);

	abstract VertexLayout createVertexFormat(ElementSource[] sources, int guard);

	abstract void setVertexFormat(byte guard, VertexLayout format);

	abstract void setVertexStream(int guard, int stream, VertexBuffer2 buffer);

	abstract void drawIndexed(int firstVertex, int vertexCount, Disposable2 indices, int primitiveCount, int guard, DrawMode mode, int firstIndex);

	// Textures and sprites.
	abstract TextureObject createTexture(int width, TextureFormat format, int guard, int height, FaultSentinel filter);

	abstract TextureObject createTexture(int[] pixels, int height, int stride, int width, boolean mipmapped, int guard, int offset);

	abstract TextureObject createSprite(int width, int height, boolean mipmapped, int[] pixels, boolean alpha);

	abstract TextureObject createFloatSprite(FaultSentinel format, int width, boolean alpha, int guard, float[] pixels, int height);

	abstract TextureObject createRgbSprite(int width, int height, boolean mipmapped, int[] pixels, boolean alpha);

	abstract TextureObject createIndexedSprite(byte guard, int width, byte[] pixels, int height, boolean mipmapped, FaultSentinel format);

	abstract CubeTexture createCubeTexture(byte guard, boolean alpha, int size, int[][] faces);

	// Whether textures, and volume textures, of a texel layout and component type can be made.
	abstract boolean canCreateTexture(FaultSentinel layout, TextureFormat type, boolean mipmapped);

	abstract boolean canCreateVolume(FaultSentinel layout, int guard, TextureFormat type);

	abstract TextureResource createVolumeTexture(int width, int depth, int height, FaultSentinel layout, byte[] texels, int guard);

	abstract boolean supportsFloatTextures();

	abstract void setTexture(Texturable texture, int guard);

	abstract void bindTexture(byte guard, int textureId, boolean alpha, boolean mipmapped);

	abstract void setActiveUnit(int unit, int guard);

	// The plain material pass: turns the material texture transform on or off, and selects the
	// blend preset of the texture it binds.
	abstract void setActive(boolean enabled, int guard);

	abstract void select(int mode, int guard);

	abstract int[] readPixels(int x, int y, int width, int height);

	// Texture stage combiners: colour and alpha operations and their operands.
	abstract void setCombineMode(boolean guard, CharConverter colorOp, CharConverter alphaOp);

	abstract void setColorOp(CharConverter op, int stage, int guard);

	abstract void setAlphaOp(CharConverter op, int stage, byte guard);

	abstract void setColorOperand(CharConverter source, int index, int guard);

	abstract void setAlphaOperand(CharConverter source, int index, byte guard);

	abstract void setColor(int argb, byte guard);

	abstract void setAlphaMode(int mode, int guard);

	// Render state.
	abstract void setBlendMode(int mode);

	abstract void setBlendMode(int guard, int mode);

	abstract void setBlendFactors(boolean guard, CharConverter source, CharConverter dest);

	abstract void setAlphaReference(int guard, int reference);

	abstract void setDepthTest(boolean guard, boolean enabled);

	abstract void setDepthWrite(boolean guard, boolean enabled);

	abstract void setCulling(byte guard, boolean enabled);

	abstract void setLighting(boolean enabled, int guard);

	abstract void enableLights(int count);

	abstract void setFogEnabled(int guard, boolean enabled);

	abstract void setFogRange(int near, int far, int colour);

	abstract void setRenderMode(int mode);

	abstract void setClipHeight(byte guard, float height);

	abstract void applyClipHeight(byte guard);

	abstract void resetClipHeight(int guard);

	// Matrices.
	abstract Transform getModelMatrix(byte guard);

	abstract Transform getTextureMatrix(byte guard);

	abstract Transform getTextureTransform(byte guard);

	abstract float[] getProjectionMatrix(byte guard);

	abstract ViewMatrix getViewMatrix(int guard);

	abstract void loadMatrix(MatrixTarget target, byte guard);

	abstract void updateTransform(boolean guard);

	abstract void applyProjection(int guard);

	abstract void restoreMatrices(int guard);

	abstract void beginShadowPass(int size);

	// 2D sprite drawing.
	abstract void prepareSprite(int guard);

	abstract void flushState(int guard);

	abstract void drawQuad(boolean guard);

	// Lights the ground with the given alpha: the shadow pass of a point light.
	abstract void setAlpha(boolean guard, byte alpha);

	final void bindTexture(Texturable texture, int guard) {
		this.setTexture(texture, guard);
	}

	final void setDepthTest(int guard, boolean enabled) {
		this.setDepthTest(false, enabled);
	}

	final void setDepthWrite(int guard, boolean enabled) {
		this.setDepthWrite(false, enabled);
	}
}

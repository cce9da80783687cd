import java.awt.Canvas;

/**
 * The abstract graphics toolkit: 2D drawing, sprites, models and the 3D view. The pure-Java
 * toolkit (SoftwareRenderer2 and its subclasses) draws for real; the hardware toolkits extend it too.
 * The final methods are the forms that callers use, each handing on to one abstract operation.
 */
abstract class Canvas3 {
	// CollisionBox.resetState's end when no saved token is held: the login ends with that reply code.
	static final void reset(int code, int check) {
		LoginResponse.code = code;
	}

	// The minimap is drawn in square chunks of this many tiles; it divides the 104-tile region.
	static int chunkSize = 52;
	// Quick-chat part kind 7 (see ClientStateProbe.buildTableList).
	static SlotType slotType = new SlotType(7);
	// Map icons found while the minimap is drawn.
	static int iconCount;
	// The sprite (archive 8) of the menu header bar; -1 until the login configuration names it,
	// and a flat bar is drawn meanwhile.
	static int headerFillSpriteId = -1;
	private static int nextId;
	Callback2 textureSource;
	// Tells toolkits apart in the keys of what is cached per toolkit.
	int id;
	boolean volumeTextures;
	/** Whether models stand still rather than play their idle animations (script 6006). */
	boolean animationsFrozen;

	final void setEnabled(boolean frozen) {
		animationsFrozen = frozen;
	}

	Canvas3(Callback2 textureSource) {
		this.textureSource = textureSource;
		this.id = nextId++;
	}

	// 2D raster. Modes: 0 copies, 1 blends by the source alpha, 2 adds.
	abstract void fillRectBlend(int x, int y, int width, int height, int argb, int mode);

	abstract void drawRect(int x, int y, int width, int height, int argb, int mode);

	abstract void fillSpan(int x, int y, int length, int argb, int mode);

	abstract void drawVLine(int x, int y, int length, int argb, int mode);

	abstract void drawLine(int x1, int y1, int x2, int y2, int argb, int mode);

	abstract void drawSpans(int argb, ClipShape shape, int x, int y);

	// A line clipped to the rows of a shape placed at (shapeX, shapeY).
	abstract void drawSpanSprite(int x1, int y1, int x2, int y2, int argb, int mode, ClipShape shape, int shapeX, int shapeY);

	abstract void setClip(int left, int top, int right, int bottom);

	abstract void getClipRect(int[] out);

	abstract void resetClip();

	abstract void clearScreen(int argb);

	abstract void beginFrame();

	// Puts the frame on the canvas.
	abstract void paintNow() throws RenderException;

	abstract void attachCanvas(Canvas target);

	abstract void drawCanvas(Canvas target);

	abstract void setBrightness(float level);

	abstract void setLighting(int colour, float ambient, float diffuse, float dirX, float dirY, float dirZ);

	// Hands the toolkit the scene's light source (BaseState.sceneState); a toolkit without light
	// sources ignores it.
	void setListener(LightSource light) {
	}

	final void applyState(LightSource light) {
		this.setListener(light);
	}

	abstract void setMode(int mode);

	// The texture quality level (Quality.level); the pure-Java toolkit ignores it.
	abstract void setTextureFilter(int level);

	abstract void setDepthRange(int near, int far);

	// Sets the colour state, keeping the colour for restoreState; setState keeps nothing.
	abstract void pushState(int offset, int rgb, int bias, int reserved);

	abstract void restoreState();

	abstract void setState(int offset, int rgb, int bias, int reserved);

	abstract void setLights(int count, Clip[] lights);

	// TileGrid2 hands the tile's lights in as (lights, count).
	final void setClip(Clip[] lights, int count) {
		setLights(count, lights);
	}

	// The fog colour that far geometry fades into; a negative translucency turns the fading off.
	abstract void setColour(int rgb, int translucency, int reserved);

	// Sprites and masks.
	abstract ColorTexture createTexture(int[] argbPixels, int offset, int scanWidth, int width, int height);

	abstract ColorTexture createBitmap(IndexedSprite sprite, boolean keepIndexed);

	abstract ColorTexture copyRegion(int x, int y, int width, int height, boolean withAlpha);

	abstract ClipShape createSpanSet(int width, int height, int[] rowOffsets, int[] rowWidths);

	// A font of the glyph sprites laid out by metrics; filled draws the glyphs' alpha.
	abstract BaseRenderer createPolygonBatch(LoginFlags metrics, IndexedSprite[] glyphs, boolean filled);

	// Models, ground and the view.
	abstract SceneRenderer createSurface(ModelData2 model, int flags, int mask, int ambient, int contrast);

	abstract TileGrid2 createTileGrid(int sizeX, int sizeY, int[][] heights, int[][] shading, int tileScale, int minLevel, int maxLevel);

	// One model, or a batch of them, seen through view, lit by the lights of region.
	abstract void renderSurface(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags);

	/**
	 * Projects a scene point to the screen: x and y relative to the view and the depth, or -1 in
	 * all three slots when it is not in view (SceneObject). The software toolkit overrides it; the
	 * others have no projection of their own yet, so every point counts as not in view.
	 */
	void projectPoint(int x, int y, int z, int[] out) {
		out[0] = -1;
		out[1] = -1;
		out[2] = -1;
	}

	// SceneEntity's name for renderSurface.
	final void render(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags) {
		renderSurface(surface, region, view, capsule, flags);
	}

	abstract void renderBatch(SceneRenderer[] surfaces, ClipRegion region, Canvas4 view, CapsuleRegion[] capsules, int flags);

	abstract Canvas4 createCamera();

	abstract Canvas4 getCurrentCamera();

	abstract void setCamera(Canvas4 camera);

	abstract void setViewport(int x, int y, int width, int height);

	abstract void setProjection(int centerX, int centerY, int scaleX, int scaleY);

	abstract int getNearPlane();

	abstract int getFarPlane();

	abstract int combineFlags(int flags, int extra);

	abstract int applyMask(int flags, int mask);

	abstract boolean isReadyToDraw();

	abstract boolean isLineVisible(int x1, int y1, int z1, int x2, int y2, int z2);

	// Capabilities.
	abstract boolean isAccelerated();

	abstract boolean supportsShadows();

	abstract boolean supportsWater();

	abstract boolean hasExtraMipmap();

	abstract int getShadowQuality();

	abstract int getMaxLights();

	abstract boolean usesAltColour();

	abstract boolean usesDetailedModels();

	abstract boolean usesExtendedFov();

	abstract boolean supportsCache();

	abstract boolean hasFullSupport();

	abstract boolean supportsBrightness();

	abstract boolean hasTintSupport();

	abstract boolean needsVisibilityMap();

	// Depth writes of later draws (depth tests go on either way).
	abstract void setDepthWrite(boolean guard, boolean enabled);

	// The hardware texture cache of a toolkit that supportsCache, at most bytes large.
	abstract TextureCache createCache(int bytes);

	abstract void setCache(TextureCache cache);

	abstract void setFlags(int flags);

	// Texture filtering; a toolkit that filters textures overrides it.
	void setFiltering(boolean enabled) {
	}

	// The extra passes of a multi-pass scene (scene modes above 1) begin and end around its queue.
	abstract void beginPass(int pass);

	abstract void endPass(int pass);

	// Draws the particles of one scene tile, as the tile is drawn.
	abstract void drawEntities(ClipRegion region);

	// Binds drawing context index to the calling thread, which then draws through it.
	abstract void startSprite(int index);

	final void fillRect(int y, int width, int height, int x, int argb, int guard) {
		this.fillRectBlend(x, y, width, height, argb, 1);
	}

	final void drawRectangle(int width, int guard, int y, int argb, int x, int height) {
		this.drawRect(x, y, width, height, argb, 1);
	}

	final void drawHorizontalLine(int guard, int length, int y, int argb, int x) {
		this.fillSpan(x, y, length, argb, 1);
	}

	final void drawVerticalLine(int x, int guard, int y, int argb, int length) {
		this.drawVLine(x, y, length, argb, 1);
	}

	final void drawLine(boolean guard, int argb, int x1, int y1, int y2, int x2) {
		this.drawLine(x1, y1, x2, y2, argb, 1);
	}

	final void drawLine(int x1, int y1, int x2, int y2, int argb, int mode, ClipShape shape, int shapeX, int shapeY) {
		this.drawSpanSprite(x1, y1, x2, y2, argb, mode, shape, shapeX, shapeY);
	}

	final void fillShape(int argb, ClipShape shape, int x, int y) {
		this.drawSpans(argb, shape, x, y);
	}

	final void blit(int argb, ClipShape shape, int x, int y) {
		this.drawSpans(argb, shape, x, y);
	}

	final void sa(int near, int far) {
		this.setDepthRange(near, far);
	}

	final void setup(int offset, int rgb, int bias, int reserved) {
		this.pushState(offset, rgb, bias, reserved);
	}

	final void refresh() {
		this.restoreState();
	}

	final void setTileContext(int offset, int rgb, int bias, int reserved) {
		this.setState(offset, rgb, bias, reserved);
	}

	final void bind(int count, Clip[] lights) {
		this.setLights(count, lights);
	}

	final void setTarget(int count, Clip[] lights) {
		this.setLights(count, lights);
	}

	final void flip(boolean guard) {
		this.paintNow();
	}

	final void getClip(int[] out) {
		this.getClipRect(out);
	}

	final void clear(int argb) {
		this.clearScreen(argb);
	}

	final void fillBackground(int argb) {
		this.clearScreen(argb);
	}

	final ColorTexture createSprite(int[] argbPixels, int offset, int scanWidth, int width, int height) {
		return this.createTexture(argbPixels, offset, scanWidth, width, height);
	}

	final ColorTexture createSprite(IndexedSprite sprite, boolean keepIndexed) {
		return this.createBitmap(sprite, keepIndexed);
	}

	final ColorTexture createTexture(IndexedSprite sprite, boolean keepIndexed) {
		return this.createBitmap(sprite, keepIndexed);
	}

	final ColorTexture capture(int x, int y, int width, int height, boolean withAlpha) {
		return this.copyRegion(x, y, width, height, withAlpha);
	}

	final BaseRenderer createFont(LoginFlags metrics, IndexedSprite[] glyphs, boolean filled) {
		return this.createPolygonBatch(metrics, glyphs, filled);
	}

	final BaseRenderer createRenderer(LoginFlags metrics, IndexedSprite[] glyphs, boolean filled) {
		return this.createPolygonBatch(metrics, glyphs, filled);
	}

	final BaseRenderer createModel(LoginFlags metrics, IndexedSprite[] glyphs, boolean filled) {
		return this.createPolygonBatch(metrics, glyphs, filled);
	}

	final ClipShape createClipShape(int width, int height, int[] rowOffsets, int[] rowWidths) {
		return this.createSpanSet(width, height, rowOffsets, rowWidths);
	}

	final SceneRenderer createModel(ModelData2 model, int flags, int mask, int ambient, int contrast) {
		return this.createSurface(model, flags, mask, ambient, contrast);
	}

	final SceneRenderer createBatch(ModelData2 model, int flags, int mask, int ambient, int contrast) {
		return this.createSurface(model, flags, mask, ambient, contrast);
	}

	final TileGrid2 createGround(int sizeX, int sizeY, int[][] heights, int[][] shading, int tileScale, int minLevel, int maxLevel) {
		return this.createTileGrid(sizeX, sizeY, heights, shading, tileScale, minLevel, maxLevel);
	}

	final Canvas4 getCanvas() {
		return this.getCurrentCamera();
	}

	final Canvas4 getTransform() {
		return this.getCurrentCamera();
	}

	final Canvas4 getMatrix() {
		return this.getCurrentCamera();
	}

	final Canvas4 newTransform() {
		return this.createCamera();
	}

	final Canvas4 createTransform() {
		return this.createCamera();
	}

	final Canvas4 createMatrix() {
		return this.createCamera();
	}

	final void setTransform(Canvas4 camera) {
		this.setCamera(camera);
	}

	final int getNear() {
		return this.getNearPlane();
	}

	final int getFar() {
		return this.getFarPlane();
	}

	// The flag checks return the wanted bits that a model built with have lacks (0: compatible).
	final int checkCompatible(int have, int want) {
		return this.applyMask(have, want);
	}

	final int compareFlags(int have, int want) {
		return this.applyMask(have, want);
	}

	final int checkFlags(int have, int want) {
		return this.applyMask(have, want);
	}

	final int maskFlags(int have, int want) {
		return this.applyMask(have, want);
	}

	final int missingFlags(int have, int want) {
		return this.applyMask(have, want);
	}

	final int adjustFlags(int flags, int extra) {
		return this.combineFlags(flags, extra);
	}

	final int mergeFlags(int flags, int extra) {
		return this.combineFlags(flags, extra);
	}

	// The layout's name for attachCanvas (GameViewport.layoutGameFrame): the canvas was resized.
	final void setCanvas(Canvas target) {
		this.attachCanvas(target);
	}

	final boolean isBoxVisible(int x1, int y1, int z1, int x2, int y2, int z2) {
		return this.isLineVisible(x1, y1, z1, x2, y2, z2);
	}

	final boolean isReady() {
		return this.isReadyToDraw();
	}

	final boolean isHardware() {
		return this.isAccelerated();
	}

	// Shadows, loc effects and actor shadows are one capability under three more names.
	final boolean supportsEffects() {
		return this.supportsShadows();
	}

	final boolean isCapable() {
		return this.supportsShadows();
	}

	final boolean isEnabled() {
		return this.supportsShadows();
	}

	final void setDepthWrite(boolean enabled) {
		this.setDepthWrite(false, enabled);
	}

	// The number of scene lights the toolkit applies; without any, lights are not updated.
	final int activeCount() {
		return this.getMaxLights();
	}

	// A view's own camera.
	final Canvas4 createContext() {
		return this.createCamera();
	}

	final void addRegion(ClipRegion region) {
		this.drawEntities(region);
	}

	final void activate(int index) {
		this.startSprite(index);
	}

	final void setAmbientScale(float level) {
		this.setBrightness(level);
	}

	// Utf8Decoder's name for applyState.
	final void applyEnvironment(LightSource light) {
		this.applyState(light);
	}

	final void ha(float level) {
		this.setBrightness(level);
	}

	final void YA(int colour, float ambient, float diffuse, float dirX, float dirY, float dirZ) {
		this.setLighting(colour, ambient, diffuse, dirX, dirY, dirZ);
	}

	final void setFog(int rgb, int translucency, int reserved) {
		this.setColour(rgb, translucency, reserved);
	}

	final void drawModel(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags) {
		this.renderSurface(surface, region, view, capsule, flags);
	}

	final void renderModel(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags) {
		this.renderSurface(surface, region, view, capsule, flags);
	}

	final void renderAnimated(SceneRenderer surface, ClipRegion region, Canvas4 view, CapsuleRegion capsule, int flags) {
		this.renderSurface(surface, region, view, capsule, flags);
	}

	final void drawModels(SceneRenderer[] surfaces, ClipRegion region, Canvas4 view, CapsuleRegion[] capsules, int flags) {
		this.renderBatch(surfaces, region, view, capsules, flags);
	}

	final void drawModels(SceneRenderer[] surfaces, Canvas4 view, CapsuleRegion[] capsules, int flags) {
		this.renderBatch(surfaces, null, view, capsules, flags);
	}
}

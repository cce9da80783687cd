final class ResourceKind {
	/** The level a staff teleport by click (ctrl and shift) goes to, -1 for none (GlVertexBuffer). */
	static int targetLevel = -1;
	// The linear texture filter that GlTexture starts with (GL_LINEAR); any other filter is nearest.
	static PlayerInput linearFilter = new PlayerInput();
	// The sprite group of the second font (TerrainRenderer2.getTextureIds, ErrorReporter.loadArchives).
	static int value;
	/** Mouse-wheel notches since the console last scrolled (MouseHandler adds, InputController takes). */
	static int pendingScroll;

	// Mode 0 of ResourceCache6.initConnection: the active values go back to 0.
	static final void reset(byte check) {
		ActiveFrame.counter = 0;
		ActiveRatio.value = 0.0F;
		ActiveDetail.value = 0;
		ActiveQuality.value = 0;
		ActiveShading.value = 0;
		ActiveFilter.value = 0;
	}
}

/**
 * Builds the noise volumes that the hardware toolkits upload as water textures: 16 layers of 128
 * by 128 samples, two bytes per sample, layer after layer. Each volume is built once, when a
 * toolkit first asks for it.
 */
final class TextureSetup {
	static final int LAYERS = 16;
	static final int SIZE = 128;

	// The volumes of the GL texture atlas (TextureAtlas).
	static final void init(byte check, RenderContext context) {
		if (LightNoise.data == null)
			LightNoise.data = new ModelLoader().allocateBuffer(LAYERS, SIZE, SIZE, (byte) 66);
		if (ColorNoise.data == null)
			ColorNoise.data = new PixelBuffer3().createPixelData(SIZE, 20, LAYERS, SIZE);
		if (DepthNoise.data == null)
			DepthNoise.data = new TextureBuffer().allocatePixels(LAYERS, SIZE, SIZE, (byte) 66);
	}

	// The volumes of the toolkit-neutral water textures (LandscapeLoader).
	static final void prepare(int check) {
		if (BaseNoise.data == null)
			BaseNoise.data = new TextureBuffer().allocatePixels(LAYERS, SIZE, SIZE, (byte) 66);
		if (DetailNoise.data == null)
			DetailNoise.data = new PixelBuffer3().createPixelData(SIZE, 20, LAYERS, SIZE);
	}

	// GameStateUpdater hands in the model archive and the texture source once the definitions are
	// loaded. The first commit shows only this call, so what it sets up is not recovered; it does
	// nothing. No job needs it: the toolkits take the texture source when they are made
	// (ToolkitFactory.create, CacheHolder2.cachedData), the loaders take the model archive
	// themselves (StreamHolder.stream), and the water volumes are built by the overloads above
	// when a toolkit asks for them.
	static final void init(int check, GroupCache models, Callback2 textures) {
	}
}

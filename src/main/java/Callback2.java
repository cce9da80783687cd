/**
 * The texture source that every toolkit is made with (Canvas3.textureSource): texture
 * definitions and the pixels of each texture built at a wanted size and brightness.
 */
interface Callback2 {
	// True once the texture's data is loaded, so its definition and pixels can be had.
	boolean isReady(int textureId, int guard);

	TextureDef getDefinition(int guard, int textureId);

	// Opaque pixels, width by height, at the given brightness (1.0 as stored).
	int[] getPixels(boolean flipped, float brightness, int guard, int width, int height, int textureId);

	// Pixels that keep the alpha channel, for textures whose definition has hasAlpha.
	int[] getAlphaPixels(boolean flipped, int width, float brightness, int height, int textureId, boolean mipmap);

	float[] getFloatPixels(int textureId, int guard, int width, int height, boolean flipped, float brightness);
}

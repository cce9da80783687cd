/** The menu header's middle tile sprite, made once its sprite file is ready (RenderPipeline.drawPanel). */
final class MenuHeaderSprites {
	static ColorTexture fill;
}

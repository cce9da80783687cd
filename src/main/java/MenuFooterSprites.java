/** The menu frame's bottom edge tile sprite (RenderPipeline.drawPanel). */
final class MenuFooterSprites {
	static ColorTexture fill;
}

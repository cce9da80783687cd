/** The menu frame's left side tile sprite (RenderPipeline.drawPanel). */
final class MenuSideSprites {
	static ColorTexture left;
}

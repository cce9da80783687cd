/** The menu header's left end sprite (RenderPipeline.drawPanel). */
final class MenuHeaderCaps {
	static ColorTexture left;
}

/** The menu frame's bottom left corner sprite (RenderPipeline.drawPanel). */
final class MenuCorners {
	static ColorTexture clipShape;
}

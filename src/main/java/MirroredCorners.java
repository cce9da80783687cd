/** The menu frame's bottom right corner: the left corner mirrored (RenderPipeline.drawPanel). */
final class MirroredCorners {
	static ColorTexture sprites;
}

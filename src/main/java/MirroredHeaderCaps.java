/** The menu header's right end: the left end mirrored (RenderPipeline.drawPanel). */
final class MirroredHeaderCaps {
	static ColorTexture right;
}

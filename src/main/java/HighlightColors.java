/** The colour of the hovered row's highlight (RenderPipeline.drawPanel); no file sets it, so it stays white. */
final class HighlightColors {
	static int tickCount = 0xffffff;
}

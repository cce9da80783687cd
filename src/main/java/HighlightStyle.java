/** How much the hovered row's highlight alpha is lowered from 255 (RenderPipeline.drawPanel); no file sets it. */
final class HighlightStyle {
	static int sequence = 200;
}

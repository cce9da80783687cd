/** The colour of the menu entry under the mouse (RenderPipeline.drawPanel); no file sets it, so it stays yellow. */
final class HoverColors {
	static int instanceCount = 0xffff00;
}

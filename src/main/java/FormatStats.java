/** How much the menu's header and body alpha is lowered (RenderPipeline.drawPanel); no file sets it, so they keep the alpha given. */
final class FormatStats {
	static int formatCount;
}

/** The colour of the menu's title and entries (RenderPipeline.drawPanel); no file sets it, so it stays white. */
final class MenuColorSettings {
	static int textColor = 0xffffff;
}

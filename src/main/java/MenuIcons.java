/** The arrow drawn after menu entries that open more entries (RenderPipeline.drawPanel); no file loads it. */
final class MenuIcons {
	static ColorTexture arrow;
}

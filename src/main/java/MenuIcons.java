/** The arrow drawn after menu entries that open more entries (RenderPipeline.drawPanel), built by SpriteLoader.loadSprites. */
final class MenuIcons {
	static ColorTexture arrow;
}

/** The head icons, built by SpriteLoader.loadSprites from the group of HeadIconIds. */
final class HeadIcons {
	static ColorTexture[] sprites;
}

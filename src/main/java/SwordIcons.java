/** Sprites of one group of the sprite archive, built by SpriteLoader.loadSprites. */
final class SwordIcons {
	static ColorTexture[] sprites;
}

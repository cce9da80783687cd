/** Sprites of one group of the sprite archive, built by SpriteLoader.loadSprites. */
final class OrbSprites {
	static ColorTexture[] sprites;
}

/** Sprites of one group of the sprite archive, built by SpriteLoader.loadSprites. */
final class TerrainTextures {
	static ColorTexture[] sprites;
}

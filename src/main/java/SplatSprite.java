/** Image 0 of its sprite group, built by SpriteLoader.loadSprites. */
final class SplatSprite {
	static ColorTexture sprite;
}

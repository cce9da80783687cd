/** Image 0 of its sprite group, built by SpriteLoader.loadSprites. */
final class LoadingLogo {
	static ColorTexture sprite;
}

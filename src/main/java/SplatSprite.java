/** The compass, image 0 of its sprite group (CompassIds), built by SpriteLoader.loadSprites and drawn turned by the camera angle (AppearanceSpec). */
final class SplatSprite {
	static ColorTexture sprite;
}

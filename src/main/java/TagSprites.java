/** Sprites of the tag group (MarkerSprites.tagGroupId), built by SpriteLoader.loadSprites. */
final class TagSprites {
	static ColorTexture[] entries;
}

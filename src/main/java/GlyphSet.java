/**
 * The icons that text tags <img=n> stand for, as scripts measure text: the tag group
 * (MarkerSprites.tagGroupId) that SpriteLoader.loadSprites builds.
 */
final class GlyphSet {
	static ColorTexture[] current;
}

/**
 * The icons that text tags <img=n> stand for, as scripts measure text.
 */
final class GlyphSet {
	static ColorTexture[] current;
}

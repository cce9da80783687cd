/**
 * What the texture source (Callback2.getDefinition) tells of one texture.
 */
final class TextureDef {
	// Built at 64 pixels square rather than the full size.
	boolean lowDetail;
	boolean opaque;
	// A hidden texture draws as untextured.
	boolean hidden;
	boolean hasAlpha;
	int alpha;
	boolean floatPixels;
	boolean wrapX;
	boolean wrapY;
	int mipmapLevels;
	// Pixels scrolled per second, for animated textures.
	int scrollU;
	int scrollV;
	// Smooth (filtered) sampling.
	boolean format;
	// The HSL colour that stands for the texture where it is not drawn (none when isDefault).
	int averageColor;
	boolean isDefault;
	byte blendAmount;
	int blendType;
	byte shadeLevel;
}

/**
 * The overlay quad of a ground tile in the pure-Java terrain (TerrainTile.overlayGrid): corner
 * colours, texture and flags, as Face. TerrainTile writes color00/10/11/01, textureId and altColor
 * (-1 for none); ModelRenderer reads colour0-3, texture and overlayColour, TileRenderer2 colourA-D,
 * texture and colour, which link() fills.
 */
final class OverlayFace {
	short color00;
	short color10;
	short color11;
	short color01;
	short textureId;
	int altColor = -1;
	int flags;

	int colour;
	int colour0;
	int colour1;
	int colour2;
	int colour3;
	int colourA;
	int colourB;
	int colourC;
	int colourD;
	int overlayColour;
	int texture;
	// A noise volume (TextureBuffer) kept as DataWrapper.wrap keeps a cache file (ActorEntity.loadSpriteCaches).
	static Object secondaryTexture;

	// Copies the built corners to the names the drawing code reads.
	void link() {
		colour0 = colourA = color00;
		colour1 = colourB = color10;
		colour2 = colourC = color11;
		colour3 = colourD = color01;
		texture = textureId;
		colour = overlayColour = altColor;
	}
}

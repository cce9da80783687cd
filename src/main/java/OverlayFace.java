/**
 * The overlay quad of a ground tile in the pure-Java terrain (TerrainTile.overlayGrid): corner
 * colours, texture and flags, as Face.
 */
final class OverlayFace {
	short color00;
	short color10;
	short color11;
	short color01;
	short textureId;
	int altColor;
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
}

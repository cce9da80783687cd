/**
 * A plain ground quad of the pure-Java terrain (TerrainTile.quadShapes): corner colours, texture,
 * corner light levels and flags (1: blend, 2: skip texture). TerrainTile writes the corners as
 * color00/10/11/01 (x, y offsets); the two drawing copies read them as colour0-3 (ModelRenderer)
 * and colourSw/Se/Ne/Nw (TileRenderer2), which link() fills.
 */
final class Face {
	int color00;
	int color10;
	int color11;
	int color01;
	short textureId;
	short light00;
	short light10;
	short light11;
	short light01;
	int alphaColor;
	int flags;
	int vertexCount;
	int lightColor;
	int overrideColour;

	int colour0;
	int colour1;
	int colour2;
	int colour3;
	int colourSw;
	int colourSe;
	int colourNe;
	int colourNw;
	int sink0;
	int sink1;
	int sink2;
	int sink3;
	int sinkSw;
	int sinkSe;
	int sinkNe;
	int sinkNw;
	int texture;
	int alpha;

	// Copies the built corners to the names the drawing code reads.
	void link() {
		colour0 = colourSw = color00;
		colour1 = colourSe = color10;
		colour2 = colourNe = color11;
		colour3 = colourNw = color01;
		sink0 = sinkSw = light00;
		sink1 = sinkSe = light10;
		sink2 = sinkNe = light11;
		sink3 = sinkNw = light01;
		texture = textureId;
		alpha = alphaColor;
	}
}

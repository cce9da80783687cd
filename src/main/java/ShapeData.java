/**
 * The shaped overlay of a ground tile in the pure-Java terrain (TerrainTile.faceGrid): vertices,
 * light levels and triangles with their colours and textures. TerrainTile builds it as vertexX/Y
 * (Y the offset across the tile), vertexHeight, vertexShade and face*; ModelRenderer and
 * TileRenderer2 read the same arrays under their own names, which link() points at the built ones.
 */
final class ShapeData {
	int vertexCount;
	short[] vertexShade;
	short[] vertexX;
	short[] vertexY;
	short[] vertexHeight;
	int faceCount;
	int[] faceColors;
	int[] faceAltColors;
	short[] faceIndexA;
	short[] faceIndexB;
	short[] faceIndexC;
	short[] faceTextures;
	short[] faceTextureScales;

	int triangleCount;
	short[] vertexZ;
	short[] vertexLight;
	short[] vertexOffsetX;
	short[] vertexOffsetY;
	short[] faceA;
	short[] faceB;
	short[] faceC;
	short[] triA;
	short[] triB;
	short[] triC;
	int[] faceColours;
	short[] faceColour;
	int[] faceOverlayColour;
	int[] faceType;
	short[] colourA;
	short[] baseX;
	int[] texture;

	// Called once the shape is built: the drawing copies' names for the same arrays.
	void link() {
		vertexZ = vertexOffsetY = vertexY;
		vertexY = baseX = vertexHeight;
		vertexOffsetX = vertexX;
		vertexLight = colourA = vertexShade;
		triangleCount = faceCount;
		faceA = triA = faceIndexA;
		faceB = triB = faceIndexB;
		faceC = triC = faceIndexC;
		faceColours = faceType = faceColors;
		faceOverlayColour = texture = faceAltColors;
		faceColour = faceTextures;
	}
}

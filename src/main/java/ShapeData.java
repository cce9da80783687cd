/**
 * The shaped overlay of a ground tile in the pure-Java terrain (TerrainTile.faceGrid): vertices,
 * light levels and triangles with their colours and textures.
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
	int[] vertexZ;
	int[] vertexLight;
	int[] vertexOffsetX;
	int[] vertexOffsetY;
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
	int[] colourA;
	short[] baseX;
	int[] texture;
}

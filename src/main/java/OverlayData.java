/**
 * A shaped ground tile of the pure-Java terrain (TerrainTile.terrainShapes): its vertices, their
 * colours and light levels, and per-triangle textures. TerrainTile builds it as vertexX/Y/Height
 * (Y the offset across the tile), vertexColors, vertexLights and triangle*; the drawing copies
 * (ModelRenderer, TileRenderer2) read vertexY as the height and vertexZ as the offset across, and
 * the other arrays under their own names, which link() points at the built ones.
 */
final class OverlayData {
	short vertexCount;
	short triangleCount;
	short[] vertexX;
	short[] vertexY;
	short[] vertexHeight;
	int[] vertexColors;
	short[] vertexLights;
	int[] triangleAlphaColors;
	short[] triangleTextures;
	short[] triangleTextureScales;

	int faceCount;
	short[] vertexZ;
	int[] colours;
	int[] vertexColour;
	short[] vertexSink;
	short[] vertexShade;
	int[] faceAlpha;
	int[] faceColour;
	short[] faceTextures;
	short[] faceTexture;

	// Called once the tile is built: the drawing copies' names for the same arrays.
	void link() {
		vertexZ = vertexY;
		vertexY = vertexHeight;
		faceCount = triangleCount;
		colours = vertexColour = vertexColors;
		vertexSink = vertexShade = vertexLights;
		faceAlpha = faceColour = triangleAlphaColors;
		faceTextures = faceTexture = triangleTextures;
	}
}

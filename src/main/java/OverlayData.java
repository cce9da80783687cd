/**
 * A shaped ground tile of the pure-Java terrain (TerrainTile.terrainShapes): its vertices, their
 * colours and light levels, and per-triangle textures.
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
	int[] vertexZ;
	int[] colours;
	int[] vertexColour;
	int[] vertexSink;
	int[] vertexShade;
	int[] faceAlpha;
	int[] faceColour;
	short[] faceTextures;
	short[] faceTexture;
}

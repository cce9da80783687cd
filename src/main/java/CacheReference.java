/**
 * A shared vertex of a terrain mesh, kept by its world position (TerrainLighter, TerrainRenderer2,
 * TileRenderer3): the index it was written under, which later tiles reuse.
 */
final class CacheReference extends CacheNode2 {
	// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
	static IntCache intCache;
	// The scene's reference data of the frame being drawn (SceneRenderer2.renderScene).
	static int[] sceneData;
	short index;

	CacheReference(short index) {
		this.index = index;
	}
}

/**
 * Texture operation 1 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 */
final class TerrainType1 extends BaseTerrain {

	TerrainType1() {
		super(0, true);
	}
}

/**
 * Texture operation 36 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws: no file reads a setting or instance field of it, and its name says nothing of
 * it; so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black. No job runs
 * it: the stand-in serves no texture (archives 9 and 26 hold nothing), so no program is read.
 */
final class TerrainType36 extends BaseTerrain {

	TerrainType36() {
		super(0, true);
	}
}

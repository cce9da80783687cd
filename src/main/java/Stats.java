/**
 * Texture operation 2 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 */
final class Stats extends BaseTerrain {

	Stats() {
		super(0, true);
	}
}

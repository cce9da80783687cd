/**
 * Texture operation 12 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 */
final class Counters2 extends BaseTerrain {

	Counters2() {
		super(0, true);
	}
}

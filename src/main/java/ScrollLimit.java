/**
 * Texture operation 23 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 */
final class ScrollLimit extends BaseTerrain {
	/** Screen y of the drag parent's area (PlayerInput.handleDrag). */
	static int areaY;

	ScrollLimit() {
		super(0, true);
	}
}

/**
 * Texture operation 39 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws, so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black.
 */
final class TextureSprite extends BaseTerrain {

	TextureSprite() {
		super(0, true);
	}

	// The name filter of TileRenderer3, under the name VertexBuffer uses.
	static final String trimAndFilter(String input, int minLength) {
		return TileRenderer3.trimAndFilter(input, minLength);
	}
}

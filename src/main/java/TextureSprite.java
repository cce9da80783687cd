/**
 * Texture operation 39 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws: no file reads a setting or instance field of it, and its name says nothing of
 * it; so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black. No job runs
 * it: the stand-in serves no texture (archives 9 and 26 hold nothing), so no program is read.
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

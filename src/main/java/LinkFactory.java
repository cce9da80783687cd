/**
 * Texture operation 15 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws: no file reads a setting or instance field of it, and its name says nothing of
 * it; so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black. No job runs
 * it: the stand-in serves no texture (archives 9 and 26 hold nothing), so no program is read.
 */
final class LinkFactory extends BaseTerrain {

	// The build mode of the map region (TerrainLightmap.loadMapRegions); the zone packets of
	// NodeLink also keep changes off the loaded area in modes 3 and 4 (SceneRenderer.isValidMode).
	static int activeMode;

	// A pick table with one screen region for each of count models (see MatchTable).
	static final MatchTable create(int count, byte check) {
		return new MatchTable(count);
	}

	static final MatchTable createTable(int count, byte check) {
		return create(count, check);
	}

	// A tile's link to an entity that covers it; flags are the sides on which the entity goes on.
	static final LinkedNode create(byte check, int flags, AnimationFrame entity) {
		LinkedNode node = new LinkedNode();
		node.entity = entity;
		node.flags = flags;
		return node;
	}

	LinkFactory() {
		super(0, true);
	}
}

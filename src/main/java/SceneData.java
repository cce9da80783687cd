/**
 * Scene state kept by plane: the collision maps that loading fills and the routers read.
 */
final class SceneData {
	static CollisionMap[] collisionMaps = new CollisionMap[4];

	/** Lets go of the models of every loc in the scene (MemoryCleaner.flushAndCollect). */
	static final void clearSceneData() {
		if (ValueResolver.levelData != null) {
			GroupCache.releaseLocations(ValueResolver.levelData, 0);
		}
	}
}

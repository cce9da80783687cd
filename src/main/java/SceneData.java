/**
 * Scene state kept by plane: the collision maps that loading fills and the routers read.
 */
final class SceneData {
	static CollisionMap[] collisionMaps = new CollisionMap[4];
}

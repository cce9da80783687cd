/**
 * The type of the server packet being handled, the first of the three that a protocol error
 * report (TileDrawer.checkConnection) names; SpriteCache.textureLoader is the one before it.
 */
final class GameConnection {
	static IntCache connection;
}

/** A scene table that TileSceneRenderer drops with the others when the scene is reset; no file reads it. */
final class TileFlags {
	static Object values;
}

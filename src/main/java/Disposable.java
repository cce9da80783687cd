/**
 * A loc standing on a scene tile (wall, wall decoration, object or ground decoration), found by
 * type through Class.forName("Disposable").
 */
interface Disposable extends ReleasableModel {
	/** Loc type id; the argument must be -5582. */
	int getId(int check);

	/** Shape and rotation, rotation in the low 2 bits; the argument must be 20377. */
	int getConfig(int check);

	/** Loc shape. */
	int getType(byte check);

	/** Model of the loc for drawing; the second argument must be 17925. */
	SceneRenderer getRenderer(int flags, int check, Canvas3 canvas);

	/** Whether the loc's model is ready to draw. */
	boolean isReady(boolean check);

	/** Builds the loc's model into the scene (TileDrawer after placing); the first argument must be 27921. */
	void precompute(int check, Canvas3 toolkit);

	/** Takes the loc's model out of the scene (TileDrawer on removal); the first argument must be -20929. */
	void release(int check, Canvas3 toolkit);

	// TileDrawer's names for isReady, getType and getConfig.
	default boolean needsPrecompute(boolean check) {
		return isReady(check);
	}

	default int getShape(byte check) {
		return getType(check);
	}

	default int getRotation(int check) {
		return getConfig(check);
	}
}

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
}

/**
 * A queued input event; StatTracker is the one kind.
 */
abstract class Linkable extends CacheNode2 {
	/** The pointer's x (the argument must be 1). */
	abstract int getX(int check);

	/** The pointer's y (the argument must be -31). */
	abstract int getY(byte check);

	/** When the event came (the argument must be above 99). */
	abstract long getTime(int check);

	/** The button: 0 left, 1 middle, 2 right; -1 a movement. */
	abstract int getButton(byte check);
}

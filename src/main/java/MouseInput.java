/**
 * The mouse as the client reads it once per frame (MouseHandler): the button and position state
 * taken at the last swapInputQueues, and the events queued since.
 */
abstract class MouseInput {
	/** Left button. */
	abstract boolean isFlagOneSet(int check);

	/** Right button. */
	abstract boolean isFlagTwoSet(int check);

	/** Middle button. */
	abstract boolean isFlagThreeSet(int check);

	abstract void swapInputQueues(int check);

	/** The pointer's x. */
	abstract int getSavedFlags(byte check);

	/** The pointer's y. */
	abstract int getFlags(byte check);

	abstract Linkable getNextEvent(int check);

	abstract void reset(int check);
}

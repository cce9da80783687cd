/** The interface to lay out again after the game frame changes size; -1 for none (GameViewport). */
final class PendingRedraw {
	static int index = -1;
}

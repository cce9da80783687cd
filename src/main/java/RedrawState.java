/** Flags that ask for the scene to be redrawn: after a placement change (dirty) or a camera move (pending). */
final class RedrawState {
	static boolean dirty;
	static boolean pending;
}

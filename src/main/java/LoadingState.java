/** A loading state (Loading.state) that reports whether it has finished. */
final class LoadingState {
	boolean done;

	final boolean isDone() {
		return done;
	}
}

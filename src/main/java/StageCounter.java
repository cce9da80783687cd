/**
 * Attempts made in the current stage of that request.
 */
final class StageCounter {
	static int count;
}

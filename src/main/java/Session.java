/** Session-wide derived lighting. */
final class Session {
	/** Lighting derived from the scene lighting; null until rebuilt. */
	static int[] lightCache;
}

/** Session flags of the running game: a pending connection reset, the second idle-drift timer and the game mode that definitions match. */
final class GameState {
	/** Set to drop the connection at the start of the next frame (GlVertexBuffer). */
	static boolean resetPending;
	/** Frames since the last roll of the second set of idle drifts. */
	static int secondaryDriftTimer;
	/** The game mode; a definition whose registry has the same mode is available. */
	static int mode;
}

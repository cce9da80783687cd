/** Session flags of the running game: a pending connection reset, the second idle-drift timer and the game mode that definitions match. */
final class GameState {
	/** Dropped by TileKey.clearReferences; no file reads it. */
	static Object overlay;
	/** Set to drop the connection at the start of the next frame (GlVertexBuffer). */
	static boolean resetPending;
	/** Frames since the last roll of the second set of idle drifts. */
	static int secondaryDriftTimer;
	/** The game mode; a definition whose registry has the same mode is available. */
	static int mode;
	/** The session state that SequenceConfig.update advances each tick. */
	static GameState current = new GameState();
	/** Ticks this session state has been advanced. */
	int ticks;

	final void process(boolean check) {
		ticks++;
	}

	/** A reconnect starts with no pending reset and a fresh session state (LoginSession.sendLogin). */
	static final void reset(boolean check) {
		resetPending = false;
		current = new GameState();
	}
}

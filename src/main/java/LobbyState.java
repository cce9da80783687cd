/**
 * Set while the lobby waits for the world list it asked for.
 */
final class LobbyState {
	/** Read by scripts (3339). */
	static boolean active;
	static boolean requested;
}

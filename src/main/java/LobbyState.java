/**
 * Set while the lobby waits for the world list it asked for.
 */
final class LobbyState {
	static boolean requested;
}

/** Group id of the lobby screen interface in archive 3. */
final class LobbyRefs {
	static int lobbyScreen;
}

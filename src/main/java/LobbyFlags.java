/** Lobby world list auto-refresh (6509). */
final class LobbyFlags {
	static boolean autoRefresh;
}

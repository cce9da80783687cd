/** Lobby world list refresh. */
final class LobbyActions {
	/** Lets the next world list request (6500) go out at once (6508). */
	static final void refresh(int check) {
		LobbyState.requested = false;
		NameCodec.lastRequestTime = 0L;
	}
}

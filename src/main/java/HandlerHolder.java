/** The game the client runs as, handed to every type loader. */
final class HandlerHolder {
	static GameUtil cachedHandler;
}

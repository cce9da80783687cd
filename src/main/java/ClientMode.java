/** The client's mode. */
final class ClientMode {
	/** 0 holds back chat while the client is initialised and not in debug mode. */
	static int mode;
}

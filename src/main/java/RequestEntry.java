/** What a queued request names: whether it still stands and the session it belongs to. */
final class RequestEntry {
	boolean active = true;
	int session;

	RequestEntry(int session) {
		this.session = session;
	}

	final boolean permits(byte check, int session) {
		return this.session == session;
	}
}

/**
 * Holds the worker that pings servers, and the item definition loader.
 */
final class KeyTable {
	static PingWorker resolver;
	static ModelCache keyOwner;
	static int keyEventCount;
}

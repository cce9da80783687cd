/**
 * Holds the worker that pings servers.
 */
final class KeyTable {
	static PingWorker resolver;
	static int keyEventCount;
}

/**
 * Holds the worker that pings servers, and the item definition loader.
 */
final class KeyTable {
	static PingWorker resolver;
	static ModelCache keyOwner;
	static int keyEventCount;

	/** A script set the component's animation (type 6 changes). */
	static final void flushInput(int id, int check) {
		ClipBoundsY.cancel(id, 6);
	}
}

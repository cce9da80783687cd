/** A request waiting in RequestQueues.pending, by the key of its entry in RequestContext.entries. */
final class QueuedRequest {
	long key;

	QueuedRequest(long key) {
		this.key = key;
	}
}

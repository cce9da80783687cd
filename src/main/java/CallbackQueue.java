/**
 * Holds listener callbacks while pendingCount is positive and delivers them later. submit calls
 * H(false) at once when nothing is pending and otherwise queues the listener. decrementPending
 * flushes the queue when the count equals its argument, calling H(true) on each queued listener in
 * order. closed makes submit drop listeners. Every method is synchronized on the class, so the
 * count and the queue change together.
 */
final class CallbackQueue {

	private static ActorUpdater queue;

	private static boolean closed;

	private static int pendingCount;

	static {
		closed = false;
		pendingCount = 0;
		queue = new ActorUpdater();
	}

	static final synchronized void incrementPending(int i) {
		// Only arguments below -92 count, so submit's call with 38 never does.
		if (i >= -92) return;
		CallbackQueue.pendingCount++;
	}

	static final synchronized void submit(byte b, Listener listener) {
		if (CallbackQueue.closed) return;
		if (b != 89) CallbackQueue.incrementPending(38);
		if (CallbackQueue.pendingCount <= 0) listener.H(false);
		else {
			QueuedCallback callback = new QueuedCallback();
			callback.listener = listener;
			CallbackQueue.queue.addLast(callback, b + 31227);
		}
	}

	static final synchronized void decrementPending(int i) {
		CallbackQueue.pendingCount--;
		if (i == CallbackQueue.pendingCount) CallbackQueue.flushAll(false);
	}

	static final synchronized void flushAll(boolean bool) {
		for (;;) {
			QueuedCallback callback = (QueuedCallback) CallbackQueue.queue
					.poll(83);
			if (callback == null) break;
			callback.listener.H(true);
			callback.unlink(30604);
		}
		// flushAll(true) also stops any later submits.
		if (bool) CallbackQueue.closed = true;
	}

	static final synchronized void setClosed(boolean bool, int i) {
		CallbackQueue.closed = bool;
		// Arguments below 34 also decrement the count, flushing when it reaches 18.
		if (i < 34)
			CallbackQueue.decrementPending(18);
	}
}

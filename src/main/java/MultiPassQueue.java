/**
 * The scene draw queue for scene modes above 1, where SceneRenderer2 brackets the frame with the
 * toolkit's beginPass and endPass. The commands are the ActionQueue's and are drained the same
 * way, on the thread that calls flushQueue.
 */
final class MultiPassQueue extends StreamBuffer {
	private ActionQueue queue = new ActionQueue();

	final void enqueueByte(boolean flag, int key) {
		queue.enqueueByte(flag, key);
	}

	final void flushQueue(boolean enabled) {
		queue.flushQueue(enabled);
	}

	final void enqueueEntryAlt(int key, ChainNode node) {
		queue.enqueueEntryAlt(key, node);
	}

	final void enqueueEntry(ChainNode node, int key) {
		queue.enqueueEntry(node, key);
	}

	final void prependEntry(ChainNode node, int key) {
		queue.prependEntry(node, key);
	}

	final void clearBuffer(int mode) {
		queue.clearBuffer(mode);
	}

	final void enqueueCallback(TileGrid2 grid, int key, boolean flag, int value) {
		queue.enqueueCallback(grid, key, flag, value);
	}

	final void markPending(boolean flag, int key) {
		queue.markPending(flag, key);
	}
}

import java.util.ArrayDeque;

/** Requests in the order they came (TerrainShader.nextRequest). */
final class RequestQueue {
	private final ArrayDeque<QueuedRequest> queue = new ArrayDeque<QueuedRequest>();

	/** Takes over the requests the context has submitted since the last sync. */
	final synchronized void sync(RequestContext context, boolean check) {
		synchronized (context.submitted) {
			queue.addAll(context.submitted);
			context.submitted.clear();
		}
	}

	final synchronized QueuedRequest poll(byte check) {
		return queue.poll();
	}
}

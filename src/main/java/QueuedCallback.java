/** A listener waiting in CallbackQueue for the pending native work to finish. */
final class QueuedCallback extends CacheNode2 {
	Listener listener;
}

/** How many times QueueManager.drainQueues has sent its packet. */
final class HandleStats {
	static int handleCount;
}

/** An action waiting in ActionQueue.pending for the component that ArchiveLoader.updateFocus picks: what it acts on and its argument. */
final class QueuedAction extends CacheNode2 {
	int target;
	int argument;

	final int getTarget(byte check) {
		return target;
	}

	final int getArgument(int check) {
		return argument;
	}
}

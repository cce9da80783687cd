/** Walks a list (ActorUpdater) from its first node without moving the list's own cursor. */
final class NodeIterator {
	private final ActorUpdater list;
	private CacheNode2 cursor;

	NodeIterator(ActorUpdater list) {
		this.list = list;
	}

	final CacheNode2 first(byte check) {
		this.cursor = this.list.head.next;
		return next(0);
	}

	final CacheNode2 next(int check) {
		CacheNode2 node = this.cursor;
		if (node == this.list.head) {
			this.cursor = null;
			return null;
		}
		this.cursor = node.next;
		return node;
	}
}

/**
 * Double-ended queue of CacheNode2 nodes, linked in a ring through one sentinel node.
 */
final class ActorUpdater {
	CacheNode2 head = new CacheNode2();

	ActorUpdater() {
		this.head.prev = this.head;
		this.head.next = this.head;
	}
}

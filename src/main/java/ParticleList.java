/**
 * A ring of LinkedNode2 nodes (prev3/next4) around the sentinel head: the particles of one
 * ClipRegion, in the order they were added. getFirst and getNext walk it from the oldest.
 */
final class ParticleList {
	LinkedNode2 head = new LinkedNode2();
	private LinkedNode2 cursor;

	ParticleList() {
		this.head.prev3 = this.head;
		this.head.next4 = this.head;
	}

	// Adds node last, taking it out of any list it was in.
	final void add(byte guard, LinkedNode2 node) {
		if(node.next4 != null) {
			node.unlink3(-93);
		}
		node.prev3 = this.head.prev3;
		node.next4 = this.head;
		node.prev3.next4 = node;
		this.head.prev3 = node;
	}

	final void clear(boolean guard) {
		while(this.head.next4 != this.head) {
			this.head.next4.unlink3(-93);
		}
	}

	final LinkedNode2 getFirst(int guard) {
		this.cursor = this.head.next4;
		return this.getNext(guard);
	}

	final LinkedNode2 getNext(int guard) {
		LinkedNode2 node = this.cursor;
		if(node == this.head) {
			this.cursor = null;
			return null;
		}
		this.cursor = node.next4;
		return node;
	}
}

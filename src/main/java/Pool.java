/**
 * The scene's global particle effectors of one frame (EntityModel.pool), keyed by effector
 * definition id: RenderBatch.flushPending starts a new pool each frame and each particle system
 * puts its global effectors in (Buffer2.process); particles with sinks look them up by key.
 * Nodes link through NodeLink's second list (tag, prev2, next2), so an effector stays in its
 * system's own list (prev, next) meanwhile.
 */
final class Pool {
	private NodeLink[] buckets;
	private NodeLink cursor;
	private long cursorKey;

	Pool(int size) {
		buckets = new NodeLink[size];
		for (int i = 0; i < size; i++) {
			NodeLink head = buckets[i] = new NodeLink();
			head.prev2 = head;
			head.next2 = head;
		}
	}

	// size is a power of two, so the mask picks the bucket.
	final void put(NodeLink node, long key) {
		if (node.prev2 != null)
			node.unlink2(-29226);
		NodeLink head = buckets[(int) (key & (buckets.length - 1))];
		node.tag = key;
		node.prev2 = head.prev2;
		node.next2 = head;
		node.prev2.next2 = node;
		head.prev2 = node;
	}

	final NodeLink firstWithKey(byte check, long key) {
		cursorKey = key;
		cursor = buckets[(int) (key & (buckets.length - 1))].next2;
		return nextWithKey(0);
	}

	final NodeLink nextWithKey(int check) {
		NodeLink head = buckets[(int) (cursorKey & (buckets.length - 1))];
		for (; cursor != null && cursor != head; cursor = cursor.next2) {
			if (cursor.tag == cursorKey) {
				NodeLink node = cursor;
				cursor = cursor.next2;
				return node;
			}
		}
		cursor = null;
		return null;
	}
}

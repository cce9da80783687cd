/**
 * Circular doubly linked list of NodeLink, joined through next2 and prev2 around a sentinel. The
 * walk runs firstNode, then nextNode repeatedly, through the cursor field, which clear also
 * resets. The static counters record calls per operation.
 */
final class NodeList {

	public static void resetLabel(int i) {
		// Both branches leave label null.
		if (i != 11125) {
			NodeList.label = null;
		}
		label = null;
	}

	static String label = "";

	private NodeLink sentinel;

	private NodeLink cursor;

	static boolean closed = false;

	static int clearCalls;

	static int removeCalls;

	static int addCalls;

	static int countCalls;

	static int firstCalls;

	static int nextCalls;

	static int spareCount;

	public NodeList() {
		// An empty list is a sentinel that points to itself both ways.
		this.sentinel = new NodeLink();
		this.sentinel.prev2 = this.sentinel;
		this.sentinel.next2 = this.sentinel;
	}

	final NodeLink firstNode(byte b) {
		// Arguments of 107 or less return null without touching cursor; first passes 108.
		if (b <= 107) return null;
		NodeList.firstCalls++;
		NodeLink node = this.sentinel.next2;
		if (this.sentinel == node) {
			this.cursor = null;
			return null;
		} else {
			// cursor already holds the following node, so the walk does not read the returned
			// node's links again.
			this.cursor = node.next2;
			return node;
		}
	}

	final NodeLink nextNode(int i) {
		NodeList.nextCalls++;
		NodeLink node = this.cursor;
		// nextNode depends on firstNode having set cursor; reaching the sentinel ends the walk.
		if (node == this.sentinel) {
			this.cursor = null;
			return null;
		}
		this.cursor = node.next2;
		// A nonzero argument empties the list, but the node already taken is still returned.
		if (i != 0) {
			this.clear(85);
		}
		return node;
	}

	// Other names that callers use for the walk above.
	final NodeLink first(byte b) {
		return firstNode((byte) 108);
	}

	final NodeLink next(int i) {
		return nextNode(0);
	}

	final void addLast(int i, NodeLink node) {
		NodeList.addCalls++;
		// A node that is still linked is unlinked first, so it is never in two lists.
		if (node.prev2 != null) node.unlink2(-29226);
		node.prev2 = this.sentinel.prev2;
		if (i != -82) return;
		node.next2 = this.sentinel;
		// The node goes in just before the sentinel, at the tail: the old tail and sentinel.prev2
		// both point to it.
		node.prev2.next2 = node;
		node.next2.prev2 = node;
	}

	final NodeLink removeFirst(int i) {
		NodeList.removeCalls++;
		// Only an argument of 0 removes anything.
		if (i != 0) return null;
		NodeLink node = this.sentinel.next2;
		if (node == this.sentinel) return null;
		node.unlink2(-29226);
		return node;
	}

	final void clear(int i) {
		int flag = client.flowFlag;
		for (;;) {
			NodeLink node = this.sentinel.next2;
			if (node == this.sentinel) break;
			node.unlink2(-29226);
			// with the flow flag set only one node is removed
			if (flag != 0) break;
		}
		NodeList.clearCalls++;
		this.cursor = null;
		// Any argument other than -14886 also sets the sentinel to null.
		if (i != -14886) this.sentinel = null;
	}

	final int size(int i) {
		int flag = client.flowFlag;
		// throws ArithmeticException for small arguments
		int guard = -25 / ((i - -9) / 55);
		NodeList.countCalls++;
		int count = 0;
		NodeLink node = this.sentinel.next2;
		// with the flow flag set the first node is counted before the end check
		boolean atCheck = flag == 0;
		for (;;) {
			if (atCheck) {
				// For three nodes the loop passes each once and returns 3 on meeting the sentinel.
				if (node == this.sentinel) return count;
				atCheck = false;
			} else {
				count++;
				node = node.next2;
				atCheck = true;
			}
		}
	}

}

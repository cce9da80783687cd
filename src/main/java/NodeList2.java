/**
 * A circular doubly linked list built around a sentinel node that links to itself when the list is
 * empty. New nodes go in just before the sentinel, so sentinel.next is the oldest node and
 * sentinel.prev the newest. One shared cursor field drives iteration: takeLast and takeFirst seed
 * it, nextNode returns it and moves it along next links, and reaching the sentinel ends the walk.
 */
final class NodeList2 {
	private LinkedNode3 sentinel = new LinkedNode3();
	static int insertCount;
	static int clearCount;
	static int pollCount;
	static int peekCount;
	static int sizeCount;

	final void insertNode(int arg0, LinkedNode3 arg1) {
		addCount++;
		// A node still linked elsewhere is unlinked first, so it is never in two lists at once.
		if (arg1.prev != null) {
			arg1.unlink(arg0 ^ 0xde5);
		}
		arg1.next = sentinel;
		arg1.prev = sentinel.prev;
		if (arg0 != 4) {
			nextNode((byte) 16);
		}
		// Splices the node between the old tail and the sentinel. On an empty list both neighbours
		// are the sentinel, so the node becomes both sentinel.next and sentinel.prev.
		arg1.prev.next = arg1;
		arg1.next.prev = arg1;
	}

	static int addCount;

	public static void resetStatics(int arg0) {
		int ignored = -31 / ((29 - arg0) / 62);
		sharedModel = null;
		sizeTable = null;
		tileData = null;
	}

	final LinkedNode3 takeFirst(int arg0) {
		insertCount++;
		if (arg0 != 3) {
			nextNode((byte) -65);
		}
		// Starts from the newest node and seeds the cursor with its prev, the next-newer... rather
		// the one inserted just before it.
		LinkedNode3 first = sentinel.prev;
		if (sentinel == first) {
			cursor = null;
			return null;
		}
		cursor = first.prev;
		return first;
	}

	final LinkedNode3 removeLast(byte arg0) {
		pollCount++;
		if (arg0 > -81) {
			isEmpty(78);
		}
		// Removes the oldest node, the first one inserted, and returns it already unlinked.
		LinkedNode3 last = sentinel.next;
		if (sentinel == last) {
			return null;
		}
		last.unlink(3553);
		return last;
	}

	private LinkedNode3 cursor;

	static final void flushPending(boolean arg0) {
		FrameRenderer.sceneCache.flush(true);
		if (arg0) {
			return;
		}
		clearCount++;
	}

	final int countNodes(boolean arg0) {
		int controlFlag = client.controlFlag;
		sizeCount++;
		int count = 0;
		// With arg0 true the count is skipped and 15 comes back without walking.
		if (arg0) {
			return 15;
		}
		// Counts by walking next links from the oldest node until the sentinel comes round again,
		// so the cost grows with the list length.
		LinkedNode3 node = sentinel.next;
		int flag;
		if (controlFlag != 0) {
			flag = 0;
		} else {
			flag = 1;
		}
		while (true) {
			if (flag != 0) {
				if (node == sentinel) {
					return count;
				}
				flag = 0;
				continue;
			}
			node = node.next;
			count++;
			flag = 1;
		}
	}

	static ColorTexture sharedModel;

	final LinkedNode3 nextNode(byte arg0) {
		peekCount++;
		LinkedNode3 current = cursor;
		if (arg0 > -25) {
			cursor = null;
		}
		// Reaching the sentinel ends the walk: it returns null and clears the cursor, so later
		// calls need a fresh start from takeLast or takeFirst.
		if (current == sentinel) {
			cursor = null;
			return null;
		}
		cursor = current.next;
		return current;
	}

	final boolean isEmpty(int arg0) {
		checkCount++;
		if (arg0 != 0) {
			resetStatics(-71);
		}
		if (sentinel != sentinel.next) {
			return false;
		}
		return true;
	}

	static int checkCount;

	final LinkedNode3 takeLast(byte arg0) {
		lastCount++;
		LinkedNode3 last = sentinel.next;
		if (last == sentinel) {
			cursor = null;
			return null;
		}
		if (arg0 != -112) {
			removeLast((byte) 11);
		}
		cursor = last.next;
		return last;
	}

	static int lastCount;

	final void clearAll(int arg0) {
		int controlFlag = client.controlFlag;
		do {
			// Unlinks from the front until the sentinel links to itself; the loop repeats only
			// while the control flag is zero.
			LinkedNode3 node = sentinel.next;
			if (node == sentinel) {
				break;
			}
			node.unlink(3553);
		} while (controlFlag == 0);
		if (arg0 != 29483) {
			cursor = null;
		}
		resetCount++;
		cursor = null;
	}

	static int resetCount;
	static byte[][][] tileData;

	static final AbstractWidget getSceneAt(int arg0, int arg1,
			int arg2) {
		// Null when no chain node is stored at those three indices.
		ChainNode node = ValueResolver.levelData[arg0][arg1][arg2];
		if (node == null) {
			return null;
		}
		return node.bodyRef;
	}

	// Other names that callers use for the insert and the walk from the oldest node.
	final void add(int check, LinkedNode3 node) {
		insertNode(check, node);
	}

	final void insert(int check, LinkedNode3 node) {
		insertNode(check, node);
	}

	final LinkedNode3 peekFirst(byte check) {
		return takeLast((byte) -112);
	}

	final LinkedNode3 first(byte check) {
		return takeLast((byte) -112);
	}

	final LinkedNode3 peekNext(byte check) {
		return nextNode((byte) -119);
	}

	final LinkedNode3 next(byte check) {
		return nextNode((byte) -119);
	}

	public NodeList2() {
		// A self-linked sentinel is the empty state that isEmpty and every walk test against.
		sentinel.next = sentinel;
		sentinel.prev = sentinel;
	}

	static int[] sizeTable = new int[] { 0, 2, 2, 2, 1, 1, 3, 3, 1, 3,
			3, 4, 4 };
}

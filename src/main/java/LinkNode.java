/**
 * A node of a tree that ActorEntity.resetChain deactivates depth-first, resetting the state of
 * each node's attachment.
 */
final class LinkNode {
	LinkNode attachment;
	int state;
	boolean active;
	private LinkNode[] children = new LinkNode[0];
	private int cursor;

	final void addChild(LinkNode child) {
		LinkNode[] grown = new LinkNode[children.length + 1];
		System.arraycopy(children, 0, grown, 0, children.length);
		grown[children.length] = child;
		children = grown;
	}

	final LinkNode firstChild() {
		cursor = 0;
		return nextChild();
	}

	final LinkNode nextChild() {
		return cursor < children.length ? children[cursor++] : null;
	}
}

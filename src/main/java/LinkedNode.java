/**
 * One entity standing on a scene tile (ChainNode.chainHead starts the tile's chain); flags holds
 * the neighbour bits that the tile's resetByte gathers.
 */
final class LinkedNode {
	AnimationFrame entity;
	int flags;
	LinkedNode next;

	/** Drops the links of a node taken out of its tile's chain. */
	final void unlink(int check) {
		this.entity = null;
		this.next = null;
	}
}

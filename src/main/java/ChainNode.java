final class ChainNode {
	static int nodeCount;
	LinkedNode chainHead;
	static int createCount;
	ObjectEntry altSlot;
	boolean visibleFlag;
	short originX;
	short originY;
	short extraValue;
	ChainNode parent;
	AbstractWidget altBody;
	SceneBase extraRef;
	byte stateByte;
	/** Low byte of the key of the particles in objRef (Projectile); TileGrid2 draws them when it matches the frame's. */
	byte sizeOffset;
	ClipRegion objRef;
	AbstractWidget bodyRef;
	byte kind;
	byte resetByte = 0;
	byte typeByte;
	boolean hiddenFlag;
	byte extraKind;
	ObjectEntry slot;
	/**
	 * Unlinks every node starting from chainHead, reading next before each unlink. An arg0 of -9
	 * or more repeats the clear once with -95, which finds the chain empty.
	 */
	final void clearChain(byte arg0) {
		int flag = client.flowFlag;
		createCount++;
		// while the flow flag is set, the first pass skips the null check
		boolean check = flag == 0;
		while (true) {
			if (!check || null != this.chainHead) {
				check = true;
				LinkedNode next = this.chainHead.next;
				this.chainHead.unlink(-19611);
				this.chainHead = next;
			} else {
				break;
			}
		}
		if(arg0 >= -9) {
			this.clearChain((byte) -95);
		}
		this.resetByte = 0;
	}
	byte frameIndex;
	boolean activeFlag;
	/**
	 * type is stored in both kind and typeByte, and x and y are truncated to short.
	 */
	ChainNode(int type, int x, int y) {
		this.originX = (short) x;
		this.originY = (short) y;
		this.kind = (byte) type;
		this.typeByte = (byte) type;
	}

	ViewportBase owner;
	byte levelByte;
	static boolean enabledFlag;
}

/**
 * Double-ended queue of CacheNode2 nodes, linked in a ring through one sentinel node, with a
 * cursor for walking it from either end.
 */
final class ActorUpdater {
	/** The toolkit light of the sky overlay (Utf8Decoder.drawSkyOverlay); no toolkit makes one. */
	static LightSource environment;
    /** The world-map settings that ScaleFilter.initMap built last. */
    static ShiftTable activeTable;
	static int activeId;
	static int actionX;
	static int selectedId;
	// A captured image that WidgetGroup.clearCaches drops.
	static ColorTexture cachedState;
	CacheNode2 head = new CacheNode2();
	private CacheNode2 cursor;

	ActorUpdater() {
		this.head.prev = this.head;
		this.head.next = this.head;
	}

	final void addLast(CacheNode2 node, int check) {
		if(node.prev != null) {
			node.unlink(30604);
		}
		node.prev = this.head.prev;
		node.next = this.head;
		node.prev.next = node;
		node.next.prev = node;
	}

	final void addTail(CacheNode2 node, int check) {
		addLast(node, check);
	}

	final void add(CacheNode2 node, int check) {
		addLast(node, check);
	}

	final void add(int check, CacheNode2 node) {
		addLast(node, check);
	}

	final void add(boolean check, CacheNode2 node) {
		addLast(node, 0);
	}

	final void append(CacheNode2 node, int check) {
		addLast(node, check);
	}

	final void submit(CacheNode2 node, int check) {
		addLast(node, check);
	}

	final void push(boolean check, CacheNode2 node) {
		addLast(node, 0);
	}

	final CacheNode2 removeFirst(int check) {
		CacheNode2 node = this.head.next;
		if(node == this.head) {
			return null;
		}
		node.unlink(30604);
		return node;
	}

	final CacheNode2 poll(int check) {
		return removeFirst(check);
	}

	final CacheNode2 pollOldest(byte check) {
		return removeFirst(check);
	}

	final CacheNode2 pollFirst(byte check) {
		return removeFirst(check);
	}

	// TileCacheQueue's name for removeFirst.
	final CacheNode2 get(int check) {
		return removeFirst(check);
	}

	final CacheNode2 getNode(int check) {
		return removeFirst(check);
	}

	final CacheNode2 first(byte check) {
		this.cursor = this.head.next;
		return next(0);
	}

	// The effect queue's name for first.
	final CacheNode2 take(byte check) {
		return first(check);
	}

	// ActionQueue.pending's name for first.
	final CacheNode2 front(byte check) {
		return first(check);
	}

	final CacheNode2 getFirst(byte check) {
		return first(check);
	}

	final CacheNode2 get(byte check) {
		return first(check);
	}

	// Puts node at the front, before every other node.
	final void addFirst(CacheNode2 node, int check) {
		if(node.prev != null) {
			node.unlink(30604);
		}
		node.prev = this.head;
		node.next = this.head.next;
		node.prev.next = node;
		node.next.prev = node;
	}

	final CacheNode2 head(byte check) {
		return first(check);
	}

	final CacheNode2 next(int check) {
		CacheNode2 node = this.cursor;
		if(node == this.head) {
			this.cursor = null;
			return null;
		}
		this.cursor = node.next;
		return node;
	}

	final CacheNode2 getNext(int check) {
		return next(check);
	}

	final CacheNode2 last(byte check) {
		this.cursor = this.head.prev;
		return previous(0);
	}

	final CacheNode2 previous(int check) {
		CacheNode2 node = this.cursor;
		if(node == this.head) {
			this.cursor = null;
			return null;
		}
		this.cursor = node.prev;
		return node;
	}

	final boolean isEmpty(int check) {
		return this.head.next == this.head;
	}

	final int count(int check) {
		int count = 0;
		for(CacheNode2 node = this.head.next; node != this.head; node = node.next) {
			count++;
		}
		return count;
	}

	final void reset(int check) {
		while(removeFirst(0) != null) {
		}
		this.cursor = null;
	}

	final void close(int check) {
		reset(check);
	}

	/** Lays out the children of container at its size: width brightness, height ruleIndex (EntityBatch.updateActors). */
	static final void refresh(int check, boolean defer, ObjectDefinition container) {
		ObjectDefinition[] group = ModelBuilder.modelData[container.modelKey >>> 16];
		if (group != null) {
			EntityBatch.updateActors(container.modelKey, container.brightness, group, defer, (byte) -125, container.ruleIndex);
		}
	}

	/** Files a region's environment for one 8 by 8 tile cell of the loaded map (TileDrawer.decodeTileData). */
	static final void applyEnvironment(int check, int cellX, EnvironmentSettings environment, int cellZ) {
		int cellsX = MapSize.areaWidth >> 3;
		int cellsZ = SpriteData.areaLength >> 3;
		if (EnvironmentSettings.cells == null || EnvironmentSettings.cells.length != cellsX || EnvironmentSettings.cells[0].length != cellsZ)
			EnvironmentSettings.cells = new EnvironmentSettings[cellsX][cellsZ];
		EnvironmentSettings.cells[cellX][cellZ] = environment;
	}
}

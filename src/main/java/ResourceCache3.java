/**
 * Caches ModelDecoder records read from a GroupCache in an LruCache of 64, holding the cache's
 * lock for each cache operation and the store's lock for each read. The class also builds a CRC-32
 * table at load and draws a flashing cursor sprite.
 */
final class ResourceCache3 {
	private LruCache recordCache = new LruCache(64);
	/**
	 * File count taken from the store at construction, 0 without a store.
	 */
	int recordCount;
	private GroupCache store;
	static int getRecordCalls;
	static int setSoftCalls;
	static int clearRecordsCalls;
	static int[] crcTable = new int[256];
	static int spareCount;
	/** The minimap zoom drift, -20 to 10, that GlVertexBuffer.processFrame moves at random. */
	static int drift;
	static int readCursor;
	static int writeCursor;
	static int drawCompassCalls;
	static TableSet sharedTable;
	static int removeRecordCalls;
	static float scaleFactor;
	static int extraCount;

	public static void releaseTables(int guard) {
		if(guard >= -55) {
			return;
		} else {
			crcTable = null;
			sharedTable = null;
		}
	}

	final void clearRecords(byte guard) {
		if(guard != 81) {
			this.store = null;
		}

		synchronized(this.recordCache) {
			this.recordCache.clear(false);
		}

		++clearRecordsCalls;
	}

	ResourceCache3(GameUtil util, int size, GroupCache store) {
		this.store = store;
		if(this.store == null) {
			this.recordCount = 0;
		} else {
			this.recordCount = this.store.getFileCount(16, 0);
		}

	}

	final void removeRecord(int id, byte guard) {
		synchronized(this.recordCache) {
			this.recordCache.remove(id, 14583);
		}

		++removeRecordCalls;
		if(guard != -41) {
			scaleFactor = 2.319813F;
		}
	}

	/**
	 * Returns the cached decoder for id, or reads, decodes and caches it; when the store returns
	 * no data an empty decoder is cached and returned, so later calls skip the store.
	 */
	final ModelDecoder getRecord(int id, byte guard) {
		++getRecordCalls;
		ModelDecoder cached;
		synchronized(this.recordCache) {
			cached = (ModelDecoder)this.recordCache.get((long)id, -22);
		}

		if(cached != null) {
			return cached;
		} else {
			byte[] data;
			// The cache lock is not held during the store read, so other threads can use the cache
			// meanwhile.
			synchronized(this.store) {
				data = this.store.getFileDataOf(16, id, 1);
			}

			ModelDecoder decoder = new ModelDecoder();
			if(guard >= -67) {
				scaleFactor = -0.32048884F;
			}

			if(data != null) {
				decoder.readRecords(new ByteStream(data), 87);
			}

			synchronized(this.recordCache) {
				this.recordCache.put(id, true, decoder);
			}

			return decoder;
		}
	}

	/**
	 * While TileGrid3.spare is 1 or 2, draws a frame of the flashing sprite 8 pixels up and left
	 * of the mouse: frame flashTimer/100 for 1, four further on for 2, so a timer of 250 picks
	 * frame 2 or 6. Hover state is updated afterwards.
	 */
	static final void drawCompass(int left, int top, int right, byte guard, int bottom) {
		int check = 10 / ((guard - -40) / 56);
		if(TileGrid3.spare == 1) {
			NullOutputStream.cacheArray[FrameRenderer.flashTimer / 100].draw(CursorState.mouseX - 8, -8 + LiveState.mouseY);
		}

		++drawCompassCalls;
		if(TileGrid3.spare == 2) {
			NullOutputStream.cacheArray[4 - -(FrameRenderer.flashTimer / 100)].draw(CursorState.mouseX - 8, LiveState.mouseY - 8);
		}

		SpriteCache.updateHover(-127);
	}

	final void setSoft(boolean soft) {
		synchronized(this.recordCache) {
			this.recordCache.sweep(soft);
		}

		++setSoftCalls;
	}

	static {
		// CRC-32 lookup table (reflected polynomial 0xedb88320).
		for(int i = 0; i < 256; ++i) {
			int value = i;

			for(int bit = 0; bit < 8; ++bit) {
				if((1 & value) != 1) {
					value >>>= 1;
				} else {
					// The shift masks to 1, so the value moves right one bit before the polynomial
					// is applied.
					value = 0xedb88320 ^ value >>> -1247665663;
				}
			}

			crcTable[i] = value;
		}

		writeCursor = 0;
		readCursor = 0;
	}
}

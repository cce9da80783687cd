/*
 * Keeps up to capacity NodeLink entries keyed by long, pairing a NodeCache hash table for lookup
 * with a NodeList that orders entries. findNode re-appends each hit with addLast, and storeNode,
 * once no slot is available, evicts from the list's front before adding the new node at its end.
 * drawLabel and applyState do not touch the cache: one rotates a point and draws a text label if
 * it fits, the other copies its arguments into other classes' static fields.
 */
import java.awt.Rectangle;

final class NodeCache2 {
	static BaseRenderer sharedHolder;
	private int available;
	private NodeLink headNode;
	private NodeList lruList;
	static int layoutCalls;
	private NodeCache table;
	private int capacity;
	static int lookupCalls;
	static Rectangle[] clipRects;
	static int resetCalls;
	static int setCalls;
	static int removeCalls;
    static Flags flags;

	static final void drawLabel(byte gate, int dx,
			BaseRenderer renderer, ObjectDefinition def, int extra, LoginFlags loginFlags,
			String text, int baseY, int dy, ClipShape clip, int dz, int baseX) {
    	layoutCalls++;
        int angle;
        // angle is masked to 14 bits, 0..16383, to index the trig tables; BaseTexture.drift is
        // added only when iterationCount is not 4 and debugMode is 0.
        if (FrameTransform.iterationCount != 4) {
            angle = (BaseTexture.drift + (int) RenderCacheEntry.fade)
                    & 16383;
            if (client.debugMode != 0)
                angle = ((int) RenderCacheEntry.fade & 16383);
        } else {
            angle = ((int) RenderCacheEntry.fade & 16383);
        }
        // The radius grows with the larger half of ruleIndex and brightness: ruleIndex 40 and
        // brightness 20 give 10 + 20 = 30.
        int radius = 10 + Math.max(def.ruleIndex / 2, def.brightness / 2);
        // ~a >= ~b means a <= b, and the double minus adds dz², so only points with dx² + dz²
        // within radius² get a label.
        if (~(dx * dx - -(dz * dz)) >= ~(radius * radius)) {
            int sinValue = TrigTables.sinTable[angle];
            // Only gate values of -76 or below reach the drawing.
            if (gate > -76)
                return;
            int cosValue = TrigTables.cosTable[angle];
            if (~FrameTransform.iterationCount != -5) {
                // Both factors are scaled by 256 / (256 + drift).
                sinValue = sinValue * 256 / (256 + ResourceCache3.drift);
                cosValue = cosValue * 256 / (256 + ResourceCache3.drift);
            }
            // Java uses only the low five bits of a shift count, so both shifts are by 14; the
            // pair rotates (dx, dz) by angle.
            int screenX = dx * cosValue + dz * sinValue >> 355523534;
            int screenY = -(sinValue * dx) + cosValue * dz >> 1969461358;
            int textWidth = loginFlags.measureWidth(100, text, null, 0);
            int textHeight = loginFlags.measureHeight((byte) -45, 100, 0,
                    null, text);
            int left = screenX - textWidth / 2;
            // Drawn only if the centred left edge lies within ±ruleIndex and screenY within
            // ±brightness; x is baseX + left + ruleIndex / 2 and y is baseY - screenY - dy -
            // textHeight + brightness / 2.
            if (~left <= ~(-def.ruleIndex) && ~left >= ~def.ruleIndex
                    && -def.brightness <= screenY
                    && def.brightness >= screenY)
                renderer.drawText(null, 0, 50, textWidth, text, (byte) 114, baseX,
                        1, baseY, clip, null, def.ruleIndex / 2 + (baseX + left),
                        0, 0, extra, (baseY - (screenY - -dy) + -textHeight)
                                + def.brightness / 2);
        }
	}

	/**
	 * Clears flags, clipRects and sharedHolder whatever arg0 is.
	 */
	public static void clearStatics(byte arg0) {
		if (arg0 <= 87)
			flags = null;
		clipRects = null;
		sharedHolder = null;
		flags = null;
	}

	/**
	 * List and table are emptied on every call, but only arg0 10 renews headNode and restores
	 * available; for 10 the table receives 10 ^ 0xfffffff5, which is -1.
	 */
	final void reset(byte arg0) {
		lruList.clear(-14886);
		resetCalls++;
		table.clear(arg0 ^ 0xfffffff5);
		if (arg0 != 10)
			return;
		headNode = new NodeLink();
		available = capacity;
	}

	final NodeLink findNode(int arg0, long key) {
		lookupCalls++;
		int slot = -108 % ((78 + arg0) / 43);
		NodeLink node = (NodeLink) table.findByKey(48, key);
		if (node != null)
			lruList.addLast(-82, node);
		return node;
	}

	// Cp1252Cache's names for findNode and storeNode.
	final NodeLink get(int check, long key) {
		return findNode(check, key);
	}

	final void put(long key, NodeLink node, byte check) {
		storeNode(key, node, check);
	}

	// ViewportBase's names for findNode and storeNode.
	final NodeLink lookup(int check, long key) {
		return findNode(check, key);
	}

	final void store(long key, NodeLink node, byte check) {
		storeNode(key, node, check);
	}

	/**
	 * Stores only when arg2 is 111; every call still increments removeCalls.
	 */
	final void storeNode(long key, NodeLink node, byte arg2) {
		removeCalls++;
		if (arg2 != 111)
			return;
		// With no slot left, the front list entry is detached and unlinked; if it was headNode a
		// second one is evicted too. available stays 0 when debugMode is 0, so the count never
		// exceeds capacity.
		if (available == 0) {
			NodeLink evicted = lruList.removeFirst(0);
			evicted.detach(30604);
			evicted.unlink2(-29226);
			if (headNode == evicted) {
				NodeLink evictedHead = lruList.removeFirst(0);
				evictedHead.detach(30604);
				evictedHead.unlink2(arg2 - 29337);
				if (client.debugMode != 0)
					available--;
			}
		} else
			available--;
		table.put(key, 111, node);
		lruList.addLast(-82, node);
	}

	/**
	 * Only mask 16383 lets value reach StatTracker.height; the other fields are written on every
	 * call.
	 */
	static final void applyState(boolean dirty,
			int scale, int mask, GroupCache groups, int offset,
			int mode, int value) {
		PixelBlitter.offset = offset;
		CameraScroller.currentScene = groups;
		setCalls++;
		HostMode.mode = mode;
		ImageCache.disposeCount = 1;
		FrameConfig.scale = scale;
		GroupCache.hasPendingWork = dirty;
		if (mask != 16383)
			return;
		StatTracker.height = value;
	}

	NodeCache2(int capacity) {
		headNode = new NodeLink();
		lruList = new NodeList();
		available = capacity;
		this.capacity = capacity;
		int size;
		// Doubles size until twice it reaches capacity: capacity 100 gives 64, 129 gives 128, and
		// 2 or less leaves 1.
		for (size = 1; size + size < capacity; size += size)
			;
		table = new NodeCache(size);
	}

	static {
		// Creates 100 slots; each Rectangle element starts null.
		clipRects = new Rectangle[100];
	}

}

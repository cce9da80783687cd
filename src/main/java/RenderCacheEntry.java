/**
 * Holds per-entry render fields and, statically, runs one pass over VboBuffer.sharedPool that
 * drops selected entries and hands in-bounds ones to NodeProcessor.process. A four-slot LruCache
 * and a PacketWriter array are shared state that clearCache releases.
 */
final class RenderCacheEntry extends LinkedNode3 {
    int ticks;
    int tint;
    String label;
    int index;
    static int calls;
    static LruCache pool = new LruCache(4);
    int count;
	static int updates;
    int originX;
    int originY;
    static int lastIndex;
    static PacketWriter[] entries;
    static float fade = 0.0F;
    static long timestamp;

    /**
     * Walks VboBuffer.sharedPool from first to last. Entries whose selectedIndex is not -1 are
     * unlinked. The rest get offsetIndex reset and are processed only when startX lies in [0,
     * MapSize.areaWidth) and tickCount lies in [0, SpriteData.areaLength).
     */
    static final void processLinkQueue(byte guard) {
        int inactive = client.controlFlag;
        RenderCacheEntry.calls++;
        if (guard >= -119) {
            lastIndex = -100;
        }

        RsaKeyHolder holder = (RsaKeyHolder) VboBuffer.sharedPool.getFirst((byte) 80);
        // With client.controlFlag zero the flag starts true, so the null check runs before every
        // entry, including the first, and an empty pool returns at once.
        boolean tickCounter = inactive != 0 ? false : true;
        while (true) {
            if (tickCounter) {
                if (holder == null) {
                    return;
                }
                tickCounter = false;
                continue;
            }

            update: {
                if (holder.selectedIndex != -1) {
                    holder.unlink(30604);
                    // An unlinked entry skips the reset and bounds test; the walk resumes with
                    // getNext.
                    if (inactive == 0) {
                        break update;
                    }
                }

                holder.offsetIndex = 0;
                // All four bounds must hold; a negative startX or tickCount skips the entry even
                // though offsetIndex was already reset.
                if (holder.startX >= 0 && holder.tickCount >= 0
                        && MapSize.areaWidth > holder.startX
                        && holder.tickCount < SpriteData.areaLength) {
                    NodeProcessor.process(holder, (byte) -54);
                }
            }
            holder = (RsaKeyHolder) VboBuffer.sharedPool.getNext(-20740);

            tickCounter = true;
        }
    }

    public static void clearCache(int guard) {
        entries = null;
        if (guard != 2162)
            clearCache(-42);
        pool = null;
    }

    public RenderCacheEntry() {
    }
}

/**
 * Serves byte arrays from free-list stacks kept in other classes and allocates only when no stack
 * can serve the request. acquireBuffer tries, in a fixed order, the small stack, the 5000-byte
 * stack, the 30000-byte stack and then each custom size, and pops the top of the first one that
 * matches and is non-empty. Each stack's count is the number of buffers it still holds. The static
 * pool state is set when the class loads and dropped by releaseAll.
 */
final class BufferPool
{
    static int acquireCount;

    static float scale;

    static int[] sizes = {1, 2, 4, 8};

    static SizedHolder pool;

    static boolean busy;

    // Hands out a pooled buffer of the requested size if one is free, else a new one.
    static final synchronized byte[] acquireBuffer(int size, int kind)
    {
        acquireCount++;

        // ~size == kind holds only when kind is -size-1, so a request for 100 bytes reaches the
        // small stack only with kind -101.
        if (~size == kind && SmallBufferCache.count > 0)
        {
            // Decrementing first turns the count into the index of the top buffer, and nulling
            // that slot means the stack no longer refers to the array it hands out.
            byte[] buf = SmallBufferStore.buffers[--SmallBufferCache.count];
            SmallBufferStore.buffers[SmallBufferCache.count] = null;

            return buf;
        }
        else
        {
            // ~size == -5001 means size is 5000, and ~count < -1 means the count is above zero.
            if (~size == -5001 && ~MapUtil.mediumBufferCount < -1)
            {
                byte[] buf = MediumBufferStore.buffers[--MapUtil.mediumBufferCount];
                MediumBufferStore.buffers[MapUtil.mediumBufferCount] = null;

                return buf;
            }

            if (size == 30000 && LargeBufferCache.count > 0)
            {
                byte[] buf = LargeBufferStore.buffers[--LargeBufferCache.count];
                LargeBufferStore.buffers[LargeBufferCache.count] = null;

                return buf;
            }
            else
            {
                if (CustomBufferStore.buffers != null)
                {
                    // ~length < ~index is index < length, so every custom size is tried in order
                    // and the first match with a buffer left wins.
                    for (int index = 0; ~CustomBufferSizes.sizes.length < ~index; index++)
                    {
                        if (size == CustomBufferSizes.sizes[index] && CustomBufferCounts.counts[index] > 0)
                        {
                            byte[] buf = CustomBufferStore.buffers[index][--CustomBufferCounts.counts[index]];
                            CustomBufferStore.buffers[index][CustomBufferCounts.counts[index]] = null;

                            return buf;
                        }
                    }
                }

                return new byte[size];
            }
        }
    }

    BufferPool()
    {
    }

    // The loading fonts' metrics and glyph files together (BufferStats.count counts those in).
    static final int getBufferSize(int check)
    {
        // Yields 0 while SharedTable.values is null, otherwise twice its length, so a 4-entry
        // array gives 8.
        return SharedTable.values == null ? 0 : SharedTable.values.length * 2;
    }

    public static void releaseAll(int full)
    {
        if (full != 0)
        {
            pool = null;
        }

        // pool and sizes both end null whatever the value of full.
        pool = null;
        sizes = null;
    }

    static
    {
        busy = false;

        pool = new SizedHolder(6, 16);

        scale = 1.0F;
    }
}

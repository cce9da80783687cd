/**
 * Keeps pixel rows for a set of images, where count images share capacity rows of three int arrays
 * each. getImage maps an image index to a row and sets dirty when that row may hold another
 * image's pixels, so the caller must refill it. When rows run out, the slot returned by
 * usageQueue.pollOldest gives up its row. getFullImage hands out every row directly and only works
 * when each image owns a row. release drops all storage, after which the cache cannot be used.
 */
final class ImageCache
{

    static int fetchCount;
    /**
     * One row per capacity slot, each holding three arrays of pixelSize ints.
     */
    private int[][][] pixelData;
    /**
     * Indexed by image index; null means that image holds no row.
     */
    private ImageSlot[] images;
    private int capacity;
    private int count;
    /**
     * Image index last served in the single-row mode; it starts at -1 so the first request there
     * sets dirty.
     */
    private int lastIndex;
    private ActorUpdater usageQueue;
    static ArrayCopier sharedBuffer;
    static int releaseCount;
    /**
     * Rows handed out so far; once it reaches capacity, every miss must evict.
     */
    private int loadedCount;
    static int accessCount;
    boolean dirty;
    static GameUtil mainGame;
    static int lookupCount;
    static int disposeCount;
    static long[][][] regionData;

    public static void clearStatic(boolean flag)
    {
        if(!flag)
            clearStatic(true);
        mainGame = null;
        sharedBuffer = null;
        regionData = null;
    }

    final int[][][] getFullImage(byte byte0)
    {
        int isClient = client.controlFlag;
        fetchCount++;
        if(count != capacity)
            throw new RuntimeException("Can only retrieve a full image cache");
        // with the control flag set, the first entry is written before the bound is tested
        boolean skipCheck = isClient != 0;
        // ~imageIndex > ~capacity is the same test as imageIndex < capacity.
        for(int imageIndex = 0; skipCheck || ~imageIndex > ~capacity; imageIndex++)
        {
            skipCheck = false;
            images[imageIndex] = CacheMarkers.loaded;
        }

        // Any byte0 other than 33 also empties both shared pools through flushAll and, since 67 is
        // not -11885, clears the statics as well.
        if(byte0 != 33)
            flushAll(67);
        return pixelData;
    }

    static final void flushAll(int i)
    {
        synchronized(SoundResampler.bufferPool)
        {
            SoundResampler.bufferPool.clear(false);
            if(i != -11885)
                clearStatic(false);
        }
        releaseCount++;
        synchronized(Transformer.cache)
        {
            Transformer.cache.clear(false);
        }
    }

    final int[][] getImage(boolean flag, int imageIndex)
    {
        int isClient = client.controlFlag;
        lookupCount++;
        if(!flag)
            return null;
        // When every image has its own row, image index equals row index, and dirty only reports
        // whether the slot was empty before.
        if(count == capacity)
        {
            dirty = images[imageIndex] == null;
            images[imageIndex] = CacheMarkers.loaded;
            return pixelData[imageIndex];
        }
        if(capacity == 1)
        {
            // The tilde on both sides keeps this equal to lastIndex != imageIndex.
            dirty = ~lastIndex != ~imageIndex;
            lastIndex = imageIndex;
            return pixelData[0];
        }
        ImageSlot image = images[imageIndex];
        if(image == null)
        {
            dirty = true;
            evict:
            {
                // Example with capacity 2 and count 5: requests for 0 and 3 take rows 0 and 1. A
                // request for 4 takes the row of the slot pollOldest returns and nulls that
                // image's entry, so its next request is dirty again.
                if(loadedCount < capacity)
                {
                    image = new ImageSlot(imageIndex, loadedCount);
                    loadedCount++;
                    // With the control flag set the break is skipped, so an eviction still follows
                    // and dirty ends false.
                    if(isClient == 0)
                        break evict;
                }
                ImageSlot removed = (ImageSlot)usageQueue.pollOldest((byte)99);
                image = new ImageSlot(imageIndex, removed.pixelIndex);
                images[removed.imageIndex] = null;
                removed.unlink(30604);
            }
            images[imageIndex] = image;
            if(isClient != 0)
                dirty = false;
        } else
        {
            dirty = false;
        }
        // Hits and misses alike are pushed back into the usage queue.
        usageQueue.push(true, image);
        return pixelData[image.pixelIndex];
    }

    final void release(int flag)
    {
        int isClient = client.controlFlag;
        accessCount++;
        if(flag != -9195)
            clearStatic(false);
        // with the control flag set, the first row is cleared before the bound is tested
        boolean skipCheck = isClient != 0;
        for(int i = 0; skipCheck || i < capacity; i++)
        {
            skipCheck = false;
            pixelData[i][0] = null;
            pixelData[i][1] = null;
            pixelData[i][2] = null;
            pixelData[i] = null;
        }

        images = null;
        pixelData = null;
        usageQueue.close(-1);
        usageQueue = null;
    }

    ImageCache(int capacity, int count, int pixelSize)
    {
        lastIndex = -1;
        loadedCount = 0;
        usageQueue = new ActorUpdater();
        dirty = false;
        this.capacity = capacity;
        this.count = count;
        // count only sizes images; pixel memory grows with capacity alone.
        pixelData = new int[this.capacity][3][pixelSize];
        images = new ImageSlot[this.count];
    }

    static 
    {
        disposeCount = 0;
        sharedBuffer = new ArrayCopier();
        mainGame = new GameUtil("runescape", 0);
    }

}

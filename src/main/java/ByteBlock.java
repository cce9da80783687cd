/**
 * Holds a block of bytes fetched for a cache request, and gives the data out only when the
 * inherited incomplete flag is clear. getData throws while the request is incomplete, and
 * getPercent reports 0 until then. Static caches sit beside it and clearCaches drops them.
 * mixSubtract subtracts one byte grid from another, row by row.
 */
final class ByteBlock extends CacheRequest
{
    byte[]           data;
    static NodeCache cache;
    static int sizeCounter;
    FileStore source;
    static int mixCount;
    static IntCache  buffer = new IntCache(8, 16);
    static NodeCache pool;
    int length;
    static int genCount;

    public static void clearCaches(int check)
    {
        if (check != 15969)
        {
            pool = null;
        }

        buffer = null;
        cache = null;
        pool = null;
    }

    final int getPercent(int check)
    {
    	sizeCounter++;

        // A request that is still incomplete reports 0 whatever check is. Otherwise a check of -74
        // or lower gives 100 and any larger check gives -92.
        if (this.incomplete)
        {
            return 0;
        }
        else if (check <= -74)
        {
            return 100;
        }
        else
        {
            return -92;
        }
    }

    // Subtracts rows of src from dst, four bytes at a time and then the remainder.
    static final void mixSubtract(int height, int srcStep, byte[] src, int dstStep, byte[] dst, int mask, int srcPos, int width, int dstPos)
    {
    	mixCount++;

        // The shift uses only the low five bits of 1391737090, which gives a shift of 2. So blocks
        // is minus the number of four-byte groups per row, and the negative counters run up to
        // zero.
        int blocks = -(width >> 1391737090);
        // The leftover count comes from width & mask rather than a fixed 3. For width 10 and mask
        // 3 this gives two groups of four, then two single bytes per row.
        width = -(mask & width);

        for (int row = -height; row < 0; ++row) {
            for (int block = blocks; block < 0; ++block) {
                dst[dstPos++] += -src[srcPos++];
                dst[dstPos++] += -src[srcPos++];
                dst[dstPos++] += -src[srcPos++];
                dst[dstPos++] += -src[srcPos++];
            }

            for (int rest = width; rest < 0; ++rest) {
                dst[dstPos++] += -src[srcPos++];
            }

            srcPos += srcStep;
            dstPos += dstStep;
        }
    }

    final byte[] getData(int check)
    {
        // Throws ArithmeticException when the divisor is zero.
        int guard = 30 / ((check - -11) / 40);
    	// Integer division truncates, so any check from -50 to 28 makes the divisor above zero and
    	// throws before this counter changes.
    	genCount++;
        
        if (this.incomplete)
        {
            throw new RuntimeException();
        }
        else
        {
            return this.data;
        }
    }

    public ByteBlock()
    {
    }
}

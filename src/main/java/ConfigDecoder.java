/**
 * Decodes a keyed table of int and string values from a ByteStream into a NodeCache, then answers
 * lookups against it with fallbacks the caller supplies. decodeAll reads section ids until it
 * reaches 0. readSection acts only on id 249: it reads a count, then that many typed key/value
 * records into valueTable, which it creates on first use. lookupInt and lookupString return the
 * fallback until the table exists, or when the key is absent. The static fields hold call counters
 * and shared objects that clearState drops.
 */
final class ConfigDecoder extends ConfigBase
{
    static int tickCount;
    private NodeCache valueTable;
    static int resetCount;
    static int stringLookupCount;
    static int cacheCount;
    static String[] names;

    static boolean ready = false;

    public static int versionCode;

    static TypeFactory registry;

    static int displayResetCount;

    static IntCache defaults;

    final String lookupString(byte mode, String fallback, int key)
    {
        stringLookupCount++;

        // valueTable stays null until a section 249 has been decoded, so every lookup before that
        // returns fallback.
        if (valueTable == null)
        {
            return fallback;
        }

        StringEntry state = (StringEntry)valueTable.findByKey(119, key);

        if (state == null)
        {
            return fallback;
        }

        int check = -30 % ((mode - -71) / 50);

        return state.value;
    }

    private final void readSection(boolean strict, ByteStream stream, int section)
    {
        int controlFlag = client.controlFlag;
        tickCount++;

        if (strict)
        {
            lookupString((byte) -108, null, -94);
        }

        // ~section == -250 selects id 249 only; any other id consumes nothing from the stream.
        if (~section == -250)
        {
            int count = stream.readUnsignedByte((byte) -87);

            if (valueTable == null)
            {
                // The capacity comes from the first decoded count only; later 249 sections add to
                // the same table.
                int capacity = PingWorker.nextPowerOfTwo((byte) -116, count);
                valueTable = new NodeCache(capacity);
            }

            int index = 0;
            int enter;

            // With controlFlag 0 the loop below is a plain while over index < count, and a count
            // of 0 reads nothing. A nonzero flag skips the first bound check, so one record is
            // read even when count is 0.
            if (controlFlag != 0)
            {
                enter = 0;
            }
            else
            {
                enter = 1;
            }

            while (true)
            {
                if (enter != 0)
                {
                    if (count <= index)
                    {
                        break;
                    }

                    enter = 0;
                }
                else
                {
                    // A type byte of 1 marks a string value, anything else an int value.
                    int typed = ~stream.readUnsignedByte((byte) -98) != -2 ? 0 : 1;
                    int key = stream.readKey(126);
                    CacheNode2 entry;

                    l1:
                    {
                        if (typed != 0)
                        {
                            entry = new StringEntry(stream.readText(strict));

                            // Leaving the block keeps the string entry; with a nonzero
                            // controlFlag, control falls through and an int read from the stream
                            // replaces it.
                            if (controlFlag == 0)
                            {
                                break l1;
                            }
                        }

                        entry = new IntEntry(stream.readInt( -105));
                    }

                    valueTable.put(key, 9, entry);
                    index++;
                    enter = 1;
                }
            }
        }
    }

    final int lookupInt(int fallback, int magic, int key)
    {
        resetCount++;

        if (valueTable == null)
        {
            return fallback;
        }

        // Only magic -21439 reaches the lookup. Any other value returns -80, but only once a table
        // exists, because a null table has already returned fallback.
        if (magic != -21439)
        {
            return -80;
        }

        // The cast requires the key to hold an int entry; a StringEntry stored under the key makes
        // it throw ClassCastException.
        IntEntry state = (IntEntry)valueTable.findByKey(64, key);

        if (state == null)
        {
            return fallback;
        }

        return state.value;
    }

    final void decodeAll(int level, ByteStream stream)
    {
        int controlFlag = client.controlFlag;

        // Levels above -76 decode nothing and leave cacheCount unchanged.
        if (level <= -76)
        {
            // Section id 0 ends the data.
            while (true)
            {
                int id = stream.readUnsignedByte((byte) -72);

                if (id == 0)
                {
                    break;
                }

                readSection(false, stream, id);

                // A nonzero controlFlag stops after the first section, even without a terminating
                // 0.
                if (controlFlag != 0)
                {
                    break;
                }
            }

            cacheCount++;
        }
    }

    // FileCache's name for decodeAll.
    final void decode(int level, ByteStream stream)
    {
        decodeAll(level, stream);
    }

    public ConfigDecoder()
    {
    }

    static final void shutdownDisplay(int code)
    {
        if (code != -9830)
        {
            ready = false;
        }

        // release(true) is called while holding the monitor of the same displayLock object.
        synchronized (GameShell.displayLock)
        {
            GameShell.displayLock.release(true);
        }

        displayResetCount++;
    }

    public static void clearState(int mode)
    {
        registry = null;
        names = null;
        defaults = null;

        if (mode != -1)
        {
            clearState(42);
        }
    }

    static
    {
        registry = new TypeFactory(56, 7);

        defaults = new IntCache(43, -1);
    }
}

/**
 * Static tile checks over flag data: one walks a byte array in width-sized steps and reports
 * whether any visited flag is zero, the other tests a flag word against fixed bit masks. scratch
 * and tileCache are shared static tables that clearTables drops.
 */
final class TileWalkChecker {
    static int[] scratch;
    static int checkCount;
    static int lineCount;
    static TileDefinition[] tileCache = new TileDefinition[14];

    static final boolean isLineClear(int x, int step, int yStart, int index, int yEnd, byte[] flags, int width) {
        lineCount++;
        int remainder = x % width;
        int offsetA;
        if (remainder != 0) {
            offsetA = -remainder + width;
        } else {
            offsetA = 0;
        }
        // Both counters are negative and count up to 0: the outer runs (yEnd - yStart + width) /
        // width times, the inner ceil(x / width) times.
        int loopStartY = -((yEnd - (-width + yStart)) / width);
        int loopEndY = -((-1 + (width + x)) / width);
        for (int outerIndex = loopStartY; ~outerIndex > -1; outerIndex++) {
            for (int innerIndex = loopEndY; ~innerIndex > -1; innerIndex++) {
                if (~flags[index] == -1) {
                    return true;
                }
                index += width;
            }
            index -= offsetA;
            if (~flags[index - 1] == -1) {
                return true;
            }
            index += step;
        }
        return false;
    }

    static final boolean isBlocked(int x, int flags, boolean check) {
        checkCount++;
        if (!check) {
            return true;
        }
        // True when bit 0x08 or 0x10 is set, or when both 0x200 and 0x20 are set, since ~(0x220 &
        // flags) == -545 means the masked value is 0x220.
        return ~(0x18 & flags) != -1 | ~(0x220 & flags) == -545;
    }

    static {
        scratch = new int[3];
    }

    public static void clearTables(byte mode) {
        scratch = null;
        if (mode != -70) {
            scratch = null;
        }
        tileCache = null;
    }
}

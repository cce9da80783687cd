// Pixel format component count
final class PixelFormatHelper {

    static int state;
    static int callCount = 0;
    static short[] lookupTable;

    static {
        callCount = 0;
        lookupTable = new short[256];
    }

    /**
     * Maps a format code to its component count and throws IllegalArgumentException for any other
     * code.
     */
    static final int getComponentCount(int param0, int param1) {
        callCount++;
        if (param1 != -6411) {
            getComponentCount(-28, 9);
        }

        if (param0 == 6406) {
            return 1;
        }
        if (param0 == 6409) {
            return 1;
        }
        // ~x equals -x - 1, so these compare param0 with 32841 and 6410.
        if (~param0 != -32842) {
            if (~param0 != -6411) {
                if (param0 == 6407) {
                    return 3;
                } else if (param0 == 6408) {
                    return 4;
                } else {
                    throw new IllegalArgumentException("");
                }
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    public static void releaseLookup(byte mode) {
        lookupTable = null;
        if (mode != 100) {
            getComponentCount(120, 45);
        }
    }
}

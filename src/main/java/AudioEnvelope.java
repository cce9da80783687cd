/*
 * Builds rows whose entries are only 0 or 4096 from TextureSize column and row positions, scaled
 * by decay and scale and tested against threshold. decode sets those three fields from a
 * ByteStream, and sampleRow fills a row only while monoRows is dirty. The static members are
 * separate helpers: one rewrites Output.stream and resets world-list state, one writes an optional
 * grid cell, and one nulls static tables.
 */
import java.util.Random;

final class AudioEnvelope extends BaseTerrain {

    private int threshold;
    static int updateCount;
    static int[] samples;
    static int resetCount;
    private int scale;
    static int smoothCount;
    static String[] names = new String[100];
    private int decay;
    static Random random = new Random();
    static int paramCount;

    /**
     * Any value but -16777216 first runs resetLoginState(73L, -29).
     */
    public static void releaseTables(int arg0) {
        if (arg0 != -16777216)
            resetLoginState(73L, -29);
        names = null;
        samples = null;
        random = null;
    }

    /**
     * Rewinds Output.stream to position 0 so the id byte, the long and the suffix byte start at
     * its beginning, then sets attempts to arg1 and restarts the world-list stage, ticks and
     * state.
     */
    static final void resetLoginState(long arg0, int arg1) {
        resetCount++;
        Output.stream.position = 0;
        Output.stream.writeByte((byte) -82, LoginPackets.request.id);
        Output.stream.writeLong(arg0, -22205);
        Output.stream.writeByte((byte) -82, LoginValues.suffix);
        WorldListTimer.ticks = 0;
        HslColor.state = -3;
        WorldListSocket.attempts = arg1;
        WorldListFetch.stage = 1;
    }

    public AudioEnvelope() {
        super(0, true);
        threshold = 204;
        scale = 1;
        decay = 1;
    }

    final int[] sampleRow(byte arg0, int arg1) {
        // Throws ArithmeticException when (56 - arg0) / 41 is 0, which is for arg0 from 16 to 96.
        int divisorCheck = 115 / ((56 - arg0) / 41);
        smoothCount++;
        int[] smoothed = monoRows.getRow(arg1, (byte) 26);
        if (monoRows.dirty) {
            for (int i = 0; ~TextureSize.width < ~i; i++) {
                int sample = TextureSize.columnPositions[i];
                int next = TextureSize.rowPositions[arg1];
                // Both shifts are by 12, since Java uses only the low five bits of an int shift
                // distance. With decay 1 and sample 5000, left is 1 and diffA is 5000 % 4096 =
                // 904. decay and scale must be in 1..4096.
                int left = decay * sample >> 1398170572;
                int right = scale * next >> 672613548;
                int diffA = (sample % (4096 / decay)) * decay;
                int diffB = (scale * (next % (4096 / scale)));

                // Both diffA and diffB at or above threshold give 4096, and both below give 0.
                // With only diffA above, the result is 4096 when the wrapped left - right is 1.
                // With only diffB above, it is 4096 when that value is 0.
                if (diffB < threshold) {
                    left -= right;
                    // wrap into the range 0..3
                    while (left < 0)
                        left += 4;
                    while (left > 3)
                        left -= 4;
                    if (left != 1 || threshold > diffA)
                        smoothed[i] = 0;
                    else
                        smoothed[i] = 4096;
                } else if (threshold > diffA) {
                    int diff = left - right;
                    // wrap into the range 0..3
                    while (diff < 0)
                        diff += 4;
                    while (diff > 3)
                        diff -= 4;
                    if (diff > 0)
                        smoothed[i] = 0;
                    else
                        smoothed[i] = 4096;
                } else {
                    smoothed[i] = 4096;
                }
            }
        }
        return smoothed;
    }

    /**
     * Each grid is written only if it is allocated. The colour gets a full alpha byte, and the
     * other two values are narrowed to a short and a byte.
     */
    static final void setTileData(int x, int y, int colorVal, int shortVal, int byteVal) {
        if (TextureCache.colorGrid != null) {
            TextureCache.colorGrid[x][y] = (0xFF000000 | colorVal);
        }
        if (SceneRenderer.scratchShorts != null) {
            SceneRenderer.scratchShorts[x][y] = (short)shortVal;
        }
        if (RegionFlags.regionBytes != null) {
            RegionFlags.regionBytes[x][y] = (byte)byteVal;
        }
    }

    /**
     * Only arg0 4095 decodes anything. Opcodes 0 and 1 read unsigned bytes and 2 reads an unsigned
     * short, and updateCount rises once for any opcode, known or not.
     */
    final void decode(int arg0, int arg1, ByteStream arg2) {
        if (arg0 != 4095)
            return;
        switch (arg1) {
            default:
                updateCount++;
                return;
            case 0:
                decay = arg2.readUnsignedByte((byte) -88);
                break;
            case 1:
                scale = arg2.readUnsignedByte((byte) -86);
                break;
            case 2:
                threshold = arg2.readUnsignedShort((byte) -128);
                break;
        }
        updateCount++;
    }
}

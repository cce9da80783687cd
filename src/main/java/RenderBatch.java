// Bounding rectangle / render batch descriptor
final class RenderBatch {

    boolean reversed;
    int layer;
    int offsetY;
    short width;
    short height;
    short style;
    int offsetX;
    byte mode;
    static int frameCounter;
    int positionY;
    int positionX;
    static int lastCount;
    static IntCache frameCache;
    static int callCount;
    static Sentinel bufferPool;
    static SceneState pendingList;

    static {
        lastCount = 0;
        frameCache = new IntCache(74, 8);
        callCount = 0;
        bufferPool = new Sentinel(2);
        pendingList = new SceneState();
    }

    public static void releaseStatics(byte seed) {
        bufferPool = null;
        frameCache = null;
        int scratch = -71 % ((38 - seed) / 57);
        pendingList = null;
    }

    static final boolean checkHit(int param0, int param1, int param2) {
        callCount++;
        if (param1 <= 123) {
            flushPending(27);
        }
        // The non-short-circuit | always evaluates FlagTest.matches. The result is true if that
        // test matches, bit 0x800 of param0 is set, or the extended test matches.
        if (!(FlagTest.matches(param2, -1, param0) | ((param0 & 0x800) != 0)) && !ExtendedFlagTest.matches(-1, param2, param0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts a frame, replaces EntityModel.pool with a fresh Pool(8) and resets
     * TextureBuffer.frameIndex. It then calls process on each pending buffer in list order.
     */
    static final void flushPending(int arg0) {
        int clientFlag = client.controlFlag;
        RenderBatch.frameCounter++;
        EntityModel.pool = new Pool(8);
        if (arg0 >= -115) {
            flushPending(-36);
        }
        TextureBuffer.frameIndex = 0;
        Buffer2 buffer = (Buffer2) GlTexture2.pendingBuffer.first((byte) -112);
        boolean state;
        // A zero controlFlag checks for the end of the list before the first process call.
        if (clientFlag != 0) {
            state = false;
        } else {
            state = true;
        }
        while (true) {
            if (state) {
                if (buffer == null) {
                    return;
                }
                state = false;
            } else {
                buffer.process();
                buffer = (Buffer2) GlTexture2.pendingBuffer.next((byte) -116);
                state = true;
            }
        }
    }

    /**
     * unused7 and unused9 are ignored. width, height and style are narrowed to short and mode to
     * byte, so larger values wrap.
     */
    RenderBatch(int positionX, int offsetY, int offsetX, int positionY, int height, int width,
                int style, int unused7, int mode, boolean unused9, boolean reversed, int layer) {
        this.style = (short) style;
        this.reversed = reversed;
        this.positionX = positionX;
        this.width = (short) width;
        this.positionY = positionY;
        this.offsetX = offsetX;
        this.height = (short) height;
        this.offsetY = offsetY;
        this.mode = (byte) mode;
        this.layer = layer;
    }
}

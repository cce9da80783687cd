/*
 * Uploads a float image and its box-filtered mipmap levels to OpenGL, and holds static tables that
 * clearStatics drops. buildMipmaps rejects positive sides that MathUtil.isPowerOfTwo refuses and
 * throws IllegalArgumentException for them. It then uploads a level with glTexImage2Df and
 * averages each 2x2 block into a second buffer. Next it swaps the two buffers and repeats one
 * level higher until the shorter side reaches 1. Instances only keep a width and a height.
 */
import jaggl.OpenGL;

final class MipmapTexture extends CacheNode2 {
    /** Set while the input pass meets the drag area of a dragged component (FrameRenderer.update, PlayerInput.handleDrag). */
    static boolean active;

    int width;
    int height;

    static ColorTexture[] textures;

    /**
     * A table of 1000 row slots, all null at the start.
     */
    static byte[][] byteRows = new byte[1000][];

    static int copyCount;

    static int buildCount;

    static boolean ready = false;

    static int resetCount;

    static char[] markers = { '[', ']', '#' };

    /**
     * The first level is uploaded at index level with the given sizes and formats, and each later
     * level takes the next index.
     */
    static final void buildMipmaps(int height, int width, int internalFormat, float[] pixels, int format, int target, int level) {
       int flowFlag = client.flowFlag;

        buildCount++;
        // ~width < -1 holds only when width is above 0, so a width of 0 or less skips the
        // power-of-two test (~0 is -1). The same holds for height below.
        if (~width < -1 && !MathUtil.isPowerOfTwo(width, (byte) -99)) {
            throw new IllegalArgumentException("");
        }

        if (~height < -1 && !MathUtil.isPowerOfTwo(height, (byte) -101)) {
            throw new IllegalArgumentException("");
        }

        int components = PixelFormatHelper.getComponentCount(format, -6411);

        int mipmapIndex = level;

        // The chain ends when the shorter side reaches 1. A 256 by 64 image, for example, uploads
        // 7 levels, and the last is 4 by 1.
        int minDimension = height >= width ? width : height;
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        float data_arr[] = pixels;

        // Sized for the first halved level. Every later level is smaller, so the two buffers can
        // be swapped freely.
        float swap_buffer[] = new float[halfHeight * halfWidth * components];

        while (true) {
            OpenGL.glTexImage2Df(target, mipmapIndex, internalFormat, width, height, 0, format, 5126, data_arr, 0);
            if (minDimension <= 1) {
                return;
            }

            // each texel of the next level is the average of a 2x2 block of this level;
            // while the flow flag is set, each loop runs its body once before the first bound check
            int rowStride = width * components;
            int component = 0;
            boolean componentCheck = flowFlag == 0;
            while (true) {
                if (componentCheck && components <= component) {
                    break;
                }
                componentCheck = true;

                int destination = component;
                int source = component;
                // nextRowSource points one row below source, so each output averages a texel, its
                // right neighbour and the two texels beneath them. With 4 components and width 8,
                // the first output uses indices 0, 4, 32 and 36.
                int nextRowSource = rowStride + source;
                int row = 0;
                boolean rowCheck = flowFlag == 0;
                while (true) {
                    if (rowCheck && halfHeight <= row) {
                        break;
                    }
                    rowCheck = true;

                    int column = 0;
                    boolean columnCheck = flowFlag == 0;
                    while (true) {
                        if (columnCheck && halfWidth <= column) {
                            break;
                        }
                        columnCheck = true;

                        float sum = data_arr[source];
                        source += components;
                        sum += data_arr[source];
                        source += components;
                        sum += data_arr[nextRowSource];
                        nextRowSource += components;
                        swap_buffer[destination] = 0.25F * (sum + data_arr[nextRowSource]);
                        nextRowSource += components;
                        destination += components;
                        column++;
                    }
                    // Both pointers have each walked one full row, so skipping one more row moves
                    // them to the next pair of rows.
                    nextRowSource += rowStride;
                    source += rowStride;
                    row++;
                }
                component++;
            }

            // The new level becomes the input and the old input becomes scratch space. From the
            // second halving on, this overwrites the caller's pixels array.
            float[] swapBuf = swap_buffer;
            swap_buffer = data_arr;
            height = halfHeight;
            width = halfWidth;
            data_arr = swapBuf;
            minDimension >>= 1;
            ++mipmapIndex;
            halfHeight >>= 1;
            halfWidth >>= 1;
        }
    }

        /**
         * Returns null for a null source. The copy is made for any check, but only check 0 gets it
         * back, and other checks return null.
         */
        static final byte[] copyBytes(byte check, byte[] source) {
            copyCount++;

            if (source == null) {
                return null;
            }

            byte[] nodeAdd = new byte[source.length];
            ArrayUtil2.copy(source, 0, nodeAdd, 0, source.length);
            if (check != 0) {
                return null;
            }
            return nodeAdd;
        }

    /**
     * All three tables are dropped for any check, and the extra test only repeats the textures
     * store.
     */
    public static void clearStatics(int check) {
        markers = null;
        textures = null;
        byteRows = null;
        if (check != -1) {
            textures = null;
        }
    }

    static final void resetView(int check) {
        resetCount++;
        if (check < 12) {
            MipmapTexture.buildMipmaps(-105, 77, 94, null, 93, -48, -43);
        }
        // Reached only if the buildMipmaps call made for a check below 12 returns normally.
        RenderState.modelCache.clear(false);
    }

    MipmapTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

/*
 * Uploads a byte texture and its mipmap chain through the jaggl OpenGL binding, computing each
 * smaller level on the CPU by averaging 2x2 pixel blocks one channel at a time. Two buffers swap
 * roles as source and destination between levels. An instance only holds parallel alpha and color
 * arrays of one size, and hasFlags is a static bit test.
 */
import jaggl.OpenGL;

final class TextureBuffer2 {
	/** The console's history index (XorCipher.loadHistory). */
	static int flag;
	static int generateCalls;
    static int hasFlagsCalls;
    static int flagState = 0;
    static int counter;
    int[] alphas;
    int[] colors;
    int size;

    static final void generateMipmaps(byte[] srcData, int texWidth, int texHeight, int target, boolean genMipmap,
            int pixelFormat, int texWidthLog) {
        int inactive = client.controlFlag;
        TextureBuffer2.generateCalls++;
        // texWidthLog carries the width in pixels, while texWidth is passed where glTexImage2D
        // takes its internal format; non-positive sizes skip the power-of-two check.
        if (texWidthLog > 0 && !MathUtil.isPowerOfTwo(texWidthLog, (byte) -108)) {
            throw new IllegalArgumentException("");
        } else if (texHeight > 0 && !MathUtil.isPowerOfTwo(texHeight, (byte) -102)) {
            throw new IllegalArgumentException("");
        } else {
            int bytesPerPixel = PixelFormatHelper.getComponentCount(pixelFormat, -6411);
            // ~w <= ~h means w >= h, so this picks the smaller side, and levels stop once it
            // reaches 1: 8x4 uploads level 0 (8x4), 1 (4x2) and 2 (2x1).
            int maxDimention = ~texWidthLog <= ~texHeight ? texHeight : texWidthLog;
            if (!genMipmap) {
                hasFlags((byte) 86, -126, -41);
            }

            // Both shift counts have 1 in their low five bits, so these halve the sizes.
            int halfWidth = texWidthLog >> -988769695;
            int halfHeight = texHeight >> -696529279;
            byte[] tempArray = srcData;
            byte[] texPyramid = new byte[bytesPerPixel * (halfHeight * halfWidth)];

            int alwaysZero = 0;
            while (true) {
                // 5121 is GL_UNSIGNED_BYTE; alwaysZero is the mip level passed to OpenGL and grows
                // by one each pass.
                OpenGL.glTexImage2Dub(target, alwaysZero, texWidth, texWidthLog, texHeight, 0, pixelFormat, 5121,
                        tempArray, 0);
                if (maxDimention <= 1) {
                    break;
                }

                // Average each 2x2 block per channel into the next, half-sized level
                int verticalExplorer = texWidthLog * bytesPerPixel;
                int texPyramidIndex = 0;
                int tickCounter = inactive != 0 ? 0 : 1;

                while (true) {
                    if (tickCounter != 0) {
                        if (bytesPerPixel <= texPyramidIndex) {
                            break;
                        }
                        tickCounter = 0;
                        continue;
                    }

                    int destIndex = texPyramidIndex;
                    int texPyramidIndex1 = texPyramidIndex;
                    int verticalExplorer1 = texPyramidIndex1 - -verticalExplorer;
                    int x = 0;
                    int tickCounter1 = inactive != 0 ? 0 : 1;

                    while (true) {
                        if (tickCounter1 != 0) {
                            if (x >= halfHeight) {
                                texPyramidIndex++;
                                tickCounter = 1;
                                break;
                            }
                            tickCounter1 = 0;
                            continue;
                        }

                        int j = 0;
                        int tickCounter2 = inactive != 0 ? 0 : 1;

                        while (true) {
                            if (tickCounter2 != 0) {
                                if ((~halfWidth) >= (~j)) {
                                    // Each pointer has already moved one full row, so adding the
                                    // stride again skips the row the other pointer read.
                                    texPyramidIndex1 += verticalExplorer;
                                    verticalExplorer1 += verticalExplorer;
                                    x++;
                                    tickCounter1 = 1;
                                    break;
                                }
                                tickCounter2 = 0;
                                continue;
                            }

                            int newRedColor = tempArray[texPyramidIndex1] & 0xFF;
                            texPyramidIndex1 += bytesPerPixel;
                            newRedColor += tempArray[texPyramidIndex1] & 0xFF;
                            newRedColor += tempArray[verticalExplorer1] & 0xFF;
                            texPyramidIndex1 += bytesPerPixel;
                            verticalExplorer1 += bytesPerPixel;

                            // The shift count has 2 in its low five bits, so the four samples are
                            // divided by 4: 0 + 4 + 8 + 12 = 24 becomes 6.
                            texPyramid[destIndex] = (byte) (newRedColor + (tempArray[verticalExplorer1] & 0xFF) >> -335840638);
                            verticalExplorer1 += bytesPerPixel;
                            destIndex += bytesPerPixel;

                            j++;
                            tickCounter2 = 1;
                        }
                    }
                }

                // After this swap the caller's srcData becomes the destination, so from the second
                // reduction on it is overwritten; it has room because each level is smaller than
                // the first.
                byte[] tempPtr = texPyramid;
                texPyramid = tempArray;
                tempArray = tempPtr;

                texWidthLog = halfWidth;
                texHeight = halfHeight;

                alwaysZero++;
                maxDimention >>= 1;
                halfHeight >>= 1;
                halfWidth >>= 1;
            }
        }
    }

    static final boolean hasFlags(byte guard, int mask, int flags) {
        if (guard < 2) {
            flagState = -69;
        }

        hasFlagsCalls++;
        // Example: -41 has bit 0x800 set and -126 & 55 is 2, so hasFlags(86, -126, -41) returns
        // true.
        return 0 != (0x800 & flags) && 0 != (mask & 55);
    }

    TextureBuffer2(int size) {
        this.size = size;
        // Both arrays get size entries, so a negative size throws NegativeArraySizeException.
        this.alphas = new int[this.size];
        this.colors = new int[this.size];
    }
}

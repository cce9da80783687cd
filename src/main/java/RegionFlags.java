/**
 * Static helpers for region state: they drop the region byte arrays, test bit 16 of a flags word,
 * and fill the shared four-plane tile array with one value.
 */
final class RegionFlags {
    static byte[][] regionBytes;
    static int checkCount;
    static int fillCount;
    static int threshold= 100;

    public static void clearRegions(byte alpha) {
        regionBytes = null;
        if (alpha == 34) return;
        threshold = 123;
    }

    static final boolean hasBit16(boolean check, int flags, int ignored) {
        if (!check)
            return false;
        checkCount++;
        // 0x10000 is bit 16, so flags 0x10001 pass and 0xFFFF fails.
        if ((0x10000 & flags) == 0)
            return false;
        return true;
    }

    static final void fillPlanes(int startPlane, byte value) {
        fillCount++;
        // The array is allocated only once, so a later change to the area sizes keeps the old
        // dimensions.
        if (NodeList2.tileData == null) {
            NodeList2.tileData
                    = new byte[4][MapSize.areaWidth][SpriteData.areaLength];
        }
        // Planes below startPlane keep their contents.
        for (int plane = startPlane; plane < 4; plane++) {
            for (int x = 0; x < MapSize.areaWidth; x++) {
                for (int y = 0; y < SpriteData.areaLength; y++)
                    NodeList2.tileData[plane][x][y] = value;
            }
        }
    }
}

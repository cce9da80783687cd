/**
 * Holds one set of texture attributes decoded from an opcode stream and turns it into a cached
 * ColorTexture. readAttributes passes each opcode to applyAttribute until a zero opcode ends the
 * list. lookupCached uses attributeMode as the group id in the owner's backup storage, and on a
 * cache miss it loads, flips and rotates the sprite. isReady checks that same group.
 */
final class RenderAttributes {
    static int readCount;
    static int checkCount;
    int attributeMode;
    static TileKey sharedLoader;
    static int opcodeCount;
    boolean hasFlagSet;
    ResourceCache4 owner;
    static int parseCount;
    int attributeValue;
    static boolean ready;
    static Platform cacheRef;

    final boolean isReady(int guard) {
        checkCount++;
        if (guard > -66)
            attributeMode = -30;
        return owner.backupStorage.isGroupReady((byte) 121, attributeMode);
    }

    final ColorTexture lookupCached(byte guard, boolean flip, Canvas3 canvas, int rotations) {
        readCount++;
        // Java masks shift distances, so the key packs canvas.id shifted left by 19, the flip bit
        // 262144 (bit 18), rotations shifted left by 16, and attributeMode.
        long index = (canvas.id << 302246547 |
                (!flip ? 0 : 262144)
                | (attributeMode
                | rotations << 1487313744));
        if (guard != -127) owner = null;
        ColorTexture texture
                = (ColorTexture) owner.secondaryCache
                .get(index, -102);
        if (texture != null)
            return texture;
        // When the group is not ready, the method returns null without touching the cache.
        if (!owner.backupStorage.isGroupReady((byte) 122, attributeMode))
            return null;
        IndexedSprite indexedSprite
                = IndexedSprite.loadFrameFromGroup(owner.backupStorage,
                attributeMode, 0);
        if (indexedSprite != null) {
            indexedSprite.offsetY = 0;
            indexedSprite.paddingRight = 0;
            indexedSprite.offsetX = 0;
            indexedSprite.paddingBottom = 0;
            if (flip)
                indexedSprite.flipVertically();
            for (int turn = 0; turn < rotations; turn++)
                indexedSprite.rotate();
        }
        ColorTexture created
                = canvas.createTexture(indexedSprite, true);
        // Only non-null textures are stored, so a failed build is tried again on the next call.
        if (created != null)
            owner.secondaryCache
                    .put(index, true, created);
        return created;
    }

    private final void applyAttribute(int marker, int opcode, ByteStream stream) {
        opcodeCount++;
        if (marker != 10745)
            return;
        if (opcode == 1) {
            attributeMode = stream.readId((byte) -126);
        } else if (opcode == 2) {
            attributeValue = stream.readValue(126);
        } else if (~opcode == -4) {
            hasFlagSet = true;
        } else if (opcode == 4)
            attributeMode = -1;
    }

    final void readAttributes(byte guard, ByteStream stream) {
        for (; ; ) {
            int opcode = stream.readOpcode((byte) -81);
            // Opcode 0 ends the attribute list.
            if (~opcode == -1)
                break;
            applyAttribute(10745, opcode, stream);
        }
        int ignored = -90 % ((guard - -58) / 39);
        parseCount++;
    }

    public static void releaseStatics(int i) {
        sharedLoader = null;
        cacheRef = null;
        if (i != 1) releaseStatics(75);
    }

    public RenderAttributes() {
        hasFlagSet = false;
    }

    static {
        // The shared loader exists from class load until releaseStatics clears it.
        sharedLoader = new TileKey(15, 0, 1, 0);
        ready = false;
    }
}

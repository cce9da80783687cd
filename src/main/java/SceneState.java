/**
 * Holds scene-wide call counters and the current panel, with static entry points that set the
 * camera position, apply an action to a chat record, clear the current panel and allocate the tile
 * byte array; each entry point first bumps its own counter.
 */
final class SceneState {
    static int setPosCalls;
    static int eventCalls;
    static GroupCache currentPanel;
    static int allocCalls;
    static int pendingCount;
    static int toStringCalls;

    static final void setCameraPosition(int gate, int x, int y, int z) {
        // Coordinates are scaled by 8 through a shift of 3, e.g. x = 5 becomes 40, before being
        // stored anywhere.
        y <<= 3;
        z <<= 3;
        x <<= 3;
        ++setPosCalls;
        if (gate < 123) {
            currentPanel = null;
        }

        SpriteDefinition.scale = x;
        // ~n == -3 holds only when n is 2, so the scaled y, x and z are copied into these three
        // holders only at that iteration count.
        if (~FrameTransform.iterationCount == -3) {
            CameraYaw.storedY = y;
            NullInputStream.mode = x;
            Output.storedZ = z;
        }

        RenderCacheEntry.fade = y;
        ActionEvent2.update(1024);
        ViewFlags.changed = true;
    }

    public SceneState() {
    }

    static final void applyAction(ChatRecord record, int action) {
        ++eventCalls;
        if (!ActorState.paused) {
            record.handle(action ^ 30607);
            if (action != 3) {
                currentPanel = null;
            }

            --MenuCounters.seedCount;
        }
    }

    public final String toString() {
        ++toStringCalls;
        throw new IllegalStateException();
    }

    public static void resetCurrent(byte gate) {
        currentPanel = null;
        if (gate != -25) {
            currentPanel = null;
        }
    }

    static final void allocateHeightmap(int gate, int sizeZ, int sizeX, int numLevels) {
        if (gate > 3) {
            ++allocCalls;
            NodeList2.tileData = new byte[numLevels][sizeX][sizeZ];
        }
    }
}

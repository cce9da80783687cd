/**
 * Toolkit data a model adds to the ground under it (the model flag 0x40000), such as a shadow
 * mask; TileGrid2 stamps and clears it on the ground grids.
 */
abstract class RenderNode {
	/** The frame at which Definition.spareCount last stepped down (GlVertexBuffer.processFrame). */
	static int markedCycle;
    /** Which interfaces are loaded, by id (FrameTransform.isVisible, StringUtils.clearSlot). */
    static boolean[] loadedGroups;
    /** Writes a multi-line report to the console, one console line per line; without a console nothing is written. */
    static final void log(String text, int check) {
        if (CacheEntry.lines == null) {
            return;
        }
        String[] parts = text.split("\n");
        for (int i = 0; i < parts.length; i++) {
            ChatLog.add(parts[i], check);
        }
    }
}

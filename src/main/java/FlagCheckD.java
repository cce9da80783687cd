/** Per-frame scene draw state: the camera tile and the queue of tile draw commands. */
final class FlagCheckD {
	/** Tile x of the camera; its tile y is InitCounter.initCount. */
	static int cameraTileX;

	// SceneObject2's name for AnimationFrame.lookupTable: the wall flags of a rotation and shape.
	static final int combine(int rotation, int shape, int check) {
		return AnimationFrame.lookupTable(rotation, shape, 84);
	}
	/** Queue that draws the scene tiles, an ActionQueue or a MultiPassQueue. */
	static StreamBuffer actionQueue;

	/** Whether the name, or a friend's previous name, is on the friends list (3609). */
	static final boolean check(String name, int check) {
		String wanted = TextureSprite.trimAndFilter(name, 1);
		if (wanted == null) {
			return false;
		}
		for (int index = 0; index < TileDrawer.resetTimer; index++) {
			String entry = TextureSprite.trimAndFilter(DisplayNames.primary[index], 1);
			if (entry != null && entry.equals(wanted)) {
				return true;
			}
			String previous = LookupTables.names[index] == null ? null : TextureSprite.trimAndFilter(LookupTables.names[index], 1);
			if (previous != null && previous.equals(wanted)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by GlVertexBuffer.processFrame with each varp changed since the last tick
	 * (VarState.poll): the area sounds whose loc or NPC changes with the varps take their current
	 * variant again (ResourceCache5.flushExpired).
	 */
	static final void apply(int varp, int check) {
		ResourceCache5.flushExpired(-100);
	}
}

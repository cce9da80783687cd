/** Script-side notice of component texture changes. */
final class Layout {
	/** The fog colour of the sky overlay (Utf8Decoder.drawSkyOverlay); nothing sets it yet. */
	static int fogColor;
	/** The x in TileLoader's rows where a procedural texture's layers start (0: the left edge). */
	static int current;
	/** The whole interface is laid out and drawn again (a new toolkit). */
	static final void invalidate(int check) {
		Redraw.pending = true;
	}

	/** Whether a wall bit (0x3) of the clipping flag word is set. */
	static final boolean checkTile(int check, int value, int flags) {
		return (flags & 0x3) != 0;
	}

	// TileEntry.isAccessible's name for the wall test of Bzip2Decoder.isValidTile.
	static final boolean isValid(int check, int value, int flags) {
		return WallChecks.hasWall(check, value, flags);
	}

	/** A script set the component's texture (type 5 changes). */
	static final void refreshModel(int id, int check) {
		ClipBoundsY.cancel(id, 5);
	}
}

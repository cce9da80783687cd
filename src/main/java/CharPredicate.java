/**
 * A frame set: the frames kept in one group of the frame archive, indexed by file id. The
 * needsFlag tests tell which model data a frame changes, so that a model copy can carry its own
 * arrays: 128 face colours (type 7 parts), 256 face alpha (type 5), 1024 sprites (types 8 to 10).
 */
final class CharPredicate {
	/** Whether a character may stand in a player name (TileRenderer3.trimAndFilter): a letter, a digit or a space. */
	static final boolean accepts(int check, char c) {
		return Character.isLetterOrDigit(c) || Tile.isSpace(c, 32);
	}

	// Sets the mouse cursor of the game canvas (ActionController.updateHoverTarget).
	static CursorHandler cursorHandler = new CursorHandler();
	FaceGroup[] groups;

	CharPredicate(FaceGroup[] groups) {
		this.groups = groups;
	}

	final boolean needsFlag128(int check, int frame) {
		return groups[frame].modifiesColour;
	}

	final boolean needsFlag256(int check, int frame) {
		return groups[frame].modifiesAlpha;
	}

	final boolean needsFlag1024(int frame, byte check) {
		return groups[frame].modifiesSprites;
	}

	/** Removes a name from the ignore list (3608): nothing happens unless the name is on it. */
	static TypeFactory removeIgnorePacket = new TypeFactory(96, -1);

	static final void apply(byte check, String name) {
		String wanted = TextureSprite.trimAndFilter(name, 1);
		if (wanted == null) {
			return;
		}
		for (int index = 0; index < ChannelList.count; index++) {
			String entry = TextureSprite.trimAndFilter(ScaleFilter.labels[index], 1);
			if (entry != null && entry.equals(wanted)) {
				ItemSlotRenderer.showMessage((byte) 118, removeIgnorePacket);
				Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, name));
				Output.stream.writeString(name, -128);
				return;
			}
		}
	}
}

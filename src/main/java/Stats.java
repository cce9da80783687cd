/**
 * Texture operation 2 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws: no file reads a setting or instance field of it, and its name says nothing of
 * it; so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black. No job runs
 * it: the stand-in serves no texture (archives 9 and 26 hold nothing), so no program is read.
 */
final class Stats extends BaseTerrain {

	Stats() {
		super(0, true);
	}

	/** Removes a friend (3606): nothing happens unless the name is on the friends list. */
	static TypeFactory removeFriendPacket = new TypeFactory(95, -1);

	static final void submit(int check, String name) {
		String wanted = TextureSprite.trimAndFilter(name, 1);
		if (wanted == null) {
			return;
		}
		for (int index = 0; index < TileDrawer.resetTimer; index++) {
			String entry = TextureSprite.trimAndFilter(DisplayNames.primary[index], 1);
			if (entry != null && entry.equals(wanted)) {
				ItemSlotRenderer.showMessage((byte) 118, removeFriendPacket);
				Output.stream.writeByte((byte) -82, ChatText.encodedLength(1, name));
				Output.stream.writeString(name, -128);
				return;
			}
		}
	}
}

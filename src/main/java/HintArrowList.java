/** The hint arrows in use: their target (type 1 an NPC, 2 a spot, 10 a player) and icon. */
final class HintArrowList {
	static InputState[] entries = new InputState[8];
	/**
	 * The hint-arrow packet, this project's choice, the files holding none of their own: type 100
	 * (StreamSource.sceneCache), 8 bytes. The slot of entries, the type (0 clears the slot, as
	 * MinimapRenderer draws no entry of type 0), the style (the icon), then for types 1 and 10 the
	 * NPC's or the player's index, for type 2 the spot's tile x and y in the world and its range
	 * (as MinimapRenderer reads it); the spot is kept at its tile's centre in the scene's units
	 * (512 a tile, as the actors' colorValue and frameIndex).
	 */
	static IntCache packet = StreamSource.sceneCache;

	static final void read(ByteStream in) {
		InputState arrow = new InputState();
		int slot = in.readUnsignedByte((byte) 0);
		arrow.type = in.readUnsignedByte((byte) 0);
		arrow.style = in.readUnsignedByte((byte) 0);
		if (arrow.type == 2) {
			arrow.x = (in.readUnsignedShort((byte) -120) - WorldOrigin.baseX) * 512 + 256;
			arrow.y = (in.readUnsignedShort((byte) -120) - ModelDecoder.releaseCount) * 512 + 256;
			arrow.range = in.readUnsignedByte((byte) 0);
		} else {
			arrow.targetIndex = in.readUnsignedShort((byte) -120);
		}
		entries[slot] = arrow;
	}
}

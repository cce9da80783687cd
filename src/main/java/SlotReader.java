/**
 * Reads the placement of a loading-screen element (ModelHeader.decodeHeader). Layout: s16 priority,
 * u8 horizontal alignment (SoundRegistry.list: start, centre, end), u8 vertical alignment
 * (CacheUtil.getDefaultSprites: start, centre, end), s16 x offset, s16 y offset.
 */
final class SlotReader {
	static final RenderSlot read(ByteStream stream, byte check) {
		int priority = stream.readShort((byte) 0);
		SoundTables horizontal = SoundRegistry.list(0)[stream.readUnsignedByte((byte) 0)];
		LayoutNode vertical = CacheUtil.getDefaultSprites(false)[stream.readUnsignedByte((byte) 0)];
		int offsetX = stream.readShort((byte) 0);
		int offsetY = stream.readShort((byte) 0);
		return new RenderSlot(priority, horizontal, vertical, offsetX, offsetY);
	}
}

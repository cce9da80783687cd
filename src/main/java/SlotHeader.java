/**
 * A render slot read by ModelHeader.decodeHeader, with the one value that follows the slot fields
 * in the stream.
 */
final class SlotHeader extends RenderSlot {
	int value;

	SlotHeader(int priority, SoundTables horizontal, LayoutNode vertical, int offsetX, int offsetY, int value) {
		super(priority, horizontal, vertical, offsetX, offsetY);
		this.value = value;
	}
}

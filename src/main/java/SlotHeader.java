/**
 * A render slot read by ModelHeader.decodeHeader, with the one value that follows the slot fields
 * in the stream.
 */
final class SlotHeader extends RenderSlot {
	int value;

	SlotHeader(int priority, SoundTables owner, LayoutNode source, int layer, int offsetX, int value) {
		super(priority, owner, source, layer, offsetX);
		this.value = value;
	}
}

/** Starts a packet in the outgoing buffer (ItemSlotRenderer.showMessage under ObjectDefinition4's name). */
final class LayoutUpdater {
	static final void update(byte check, TypeFactory packet) {
		ItemSlotRenderer.showMessage(check, packet);
	}
}

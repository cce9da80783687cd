/**
 * The outgoing game buffer. Each packet starts with ItemSlotRenderer.showMessage, which writes
 * its ISAAC-offset opcode; the client tick sends the whole buffer once a frame.
 */
final class Output {
	static PacketBuffer stream = new PacketBuffer(5000);
}

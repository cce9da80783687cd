/** Outgoing packet of Bzip2Decoder.sendMessage (3619): a size byte, then the text. The files give no opcode. */
final class ChatPackets {
	static TypeFactory publicMessage = new TypeFactory(99, -1);
}

/** Outgoing report packet. */
final class MessagePackets {
	/** An abuse report: name, reason, option, text (5005). */
	static TypeFactory sendMessage = new TypeFactory(90, -1);
}

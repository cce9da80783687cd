/** Outgoing private message packet. */
final class PrivateMessagePackets {
	/** A private chat message (5009). */
	static TypeFactory sendPrivate = new TypeFactory(92, -1);
	/** The int sent with the lobby request (6500). */
	static int requestCode;
}

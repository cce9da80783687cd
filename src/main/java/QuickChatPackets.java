/** Outgoing private quick-chat packet. */
final class QuickChatPackets {
	/** A private quick-chat phrase (5060). */
	static TypeFactory sendPrivate = new TypeFactory(93, -1);
	/** The status the server last reported (6906). */
	static int lastStatus;
}

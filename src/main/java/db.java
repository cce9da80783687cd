// Counters that SpriteTile.resetWorldState sets to 0.
final class db {
	/** The clan channel owner's name, null when not in a channel (3625). */
	static String message;
	/** Outgoing packet: a public quick-chat phrase (5059, 5061). */
	static TypeFactory quickChatPacket = new TypeFactory(86, -1);
	static int b;
	static int c;
	static int d;
}

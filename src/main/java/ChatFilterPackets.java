/** Outgoing chat filter packet. */
final class ChatFilterPackets {
	/** The public, private and trade chat filter modes (5001). */
	static TypeFactory updateFilters = new TypeFactory(89, 3);
}

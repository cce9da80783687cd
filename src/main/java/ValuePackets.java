/** Outgoing one-byte script packet. */
final class ValuePackets {
	/** A single byte that scripts send (5008). */
	static TypeFactory sendValue = new TypeFactory(91, 1);
}

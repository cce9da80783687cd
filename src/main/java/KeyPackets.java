/**
 * Outgoing: the keys pressed since the last frame, a length byte then code and delay per key.
 */
final class KeyPackets {
	static TypeFactory keyPress = new TypeFactory(75, -1);
}

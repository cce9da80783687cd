/**
 * Outgoing: the window's mode and size after they changed, packed in one int.
 */
final class ScreenPackets {
	static TypeFactory statePacket = new TypeFactory(77, 4);
}

/** The byte that leads the packet acting on a player found by name (FileCache.interactWithNamed). */
final class OutgoingPackets {
	static int playerOption;
}

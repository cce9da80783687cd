/** Outgoing packets that scripts send. */
final class PacketIds {
	/** Looks up a player by name hash (3104). */
	static TypeFactory nameLookup = new TypeFactory(87, 4);
	/** The friend-add packet (NodeLink.processNameCommand): a size byte, then the name; no code names its opcode, so it has a free one. */
	static TypeFactory fetchTable = new TypeFactory(33, -1);
}

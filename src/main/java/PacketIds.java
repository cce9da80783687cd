/** Outgoing packets that scripts send. */
final class PacketIds {
	/** Looks up a player by name hash (3104). */
	static TypeFactory nameLookup = new TypeFactory(87, 4);
	/** The friend-add packet (NodeLink.processNameCommand); no code names its opcode. */
	static TypeFactory fetchTable;
}

// A zone packet type of NodeLink.handleWidgetEvent whose opcode no code names; the id and size here are chosen
// from the unused ids and the bytes its branch reads.
final class Tag3 {
	static SizedHolder eventType = new SizedHolder(17, 4);
}

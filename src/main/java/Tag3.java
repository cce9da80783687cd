// A zone packet type of NodeLink.handleWidgetEvent whose opcode and size no code names.
final class Tag3 {
	static SizedHolder eventType;
}

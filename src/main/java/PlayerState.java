/** The menu entry that ClientStateProbe.classifyHost classifies by its opcode (level); null for none. */
final class PlayerState {
	static ChatRecord current;
}

/** The one-byte packet that script opcode 3620 sends (NullInputStream.flushAll). */
final class Messages {
	static TypeFactory defaultMessage = new TypeFactory(21, 1);
}

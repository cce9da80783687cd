/** The packet of option six on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class EventIds {
	static TypeFactory sixthOption = new TypeFactory(15, 7);
	/** The packet that reports a region entered (sent only with a Telemetry reporter), empty; no file gives its opcode, so it has a free one. */
	static TypeFactory regionEntered = new TypeFactory(32, 0);
}

/** The packet of option six on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class EventIds {
	static TypeFactory sixthOption = new TypeFactory(15, 7);
	/** The packet that reports a region entered (sent only with a Telemetry reporter); no file gives its opcode. */
	static TypeFactory regionEntered;
}

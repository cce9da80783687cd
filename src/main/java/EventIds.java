/** The packet of option six on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class EventIds {
	static TypeFactory sixthOption = new TypeFactory(15, 7);
}

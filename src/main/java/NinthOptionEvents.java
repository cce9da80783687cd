/** The packet of option ninth on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class NinthOptionEvents {
	static TypeFactory ninthOption = new TypeFactory(18, 7);
}

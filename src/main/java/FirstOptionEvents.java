/** The packet of option first on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class FirstOptionEvents {
	static TypeFactory firstOption = new TypeFactory(8, 7);
}

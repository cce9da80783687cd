/** The packet of option second on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class SecondOptionEvents {
	static TypeFactory secondOption = new TypeFactory(9, 7);
}

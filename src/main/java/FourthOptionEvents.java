/** The packet of option fourth on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class FourthOptionEvents {
	static TypeFactory fourthOption = new TypeFactory(12, 7);
}

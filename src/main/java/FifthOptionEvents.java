/** The packet of option fifth on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class FifthOptionEvents {
	static TypeFactory fifthOption = new TypeFactory(14, 7);
}

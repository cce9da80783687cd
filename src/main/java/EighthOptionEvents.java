/** The packet of option eighth on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class EighthOptionEvents {
	static TypeFactory eighthOption = new TypeFactory(17, 7);
}

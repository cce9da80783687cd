/** The packet of option tenth on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class TenthOptionEvents {
	static TypeFactory tenthOption = new TypeFactory(19, 7);
}

/** The packet of option third on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class ThirdOptionEvents {
	static TypeFactory thirdOption = new TypeFactory(10, 7);
}

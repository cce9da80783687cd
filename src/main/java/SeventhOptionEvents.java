/** The packet of option seventh on an interface component (CacheUtil.handleMenuAction): int, short, byte. */
final class SeventhOptionEvents {
	static TypeFactory seventhOption = new TypeFactory(16, 7);
}

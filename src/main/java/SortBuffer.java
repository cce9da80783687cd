/** Entries that HslColor.resetState drops after sorting the world list. */
final class SortBuffer {
	static Object[] entries;
}

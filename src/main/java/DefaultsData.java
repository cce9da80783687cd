/** The revision of archive 32 (DefaultsHolder.cache) that the loader read. */
final class DefaultsData {
	static int value;
}

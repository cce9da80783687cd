/** The filter value that ResourceCache6.initConnection applies. */
final class StoredFilter {
	static int value;
}

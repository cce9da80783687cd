/** The detail value that ResourceCache6.initConnection applies. */
final class StoredDetail {
	static int value;
}

/** The quality value that ResourceCache6.initConnection applies. */
final class StoredQuality {
	static int value;
}

/** The quality value in use; StoredQuality holds the one to apply. */
final class ActiveQuality {
	static int value;
}

/** The detail value in use; StoredDetail holds the one to apply. */
final class ActiveDetail {
	static int value;
}

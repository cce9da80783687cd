/** The filter value in use; StoredFilter holds the one to apply. */
final class ActiveFilter {
	static int value;
}

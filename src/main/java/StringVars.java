/** The client's string vars, one per string var type. */
final class StringVars {
	static String[] values;
}

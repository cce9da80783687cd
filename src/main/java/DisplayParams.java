/** A value that scripts read (3322). */
final class DisplayParams {
	static int value;
}

/** A status that scripts read (3347). */
final class StatusValues {
	static int current;
}

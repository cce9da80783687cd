/** The quality level handed to a new toolkit; 1 where the toolkit lacks full support. */
final class Quality {
	static int level;
}

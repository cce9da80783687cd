/** A mode that scripts read (3317). */
final class DisplayState {
	static int mode;
}

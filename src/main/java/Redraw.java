/** Set when the whole screen must be drawn anew, as after a toolkit change. */
final class Redraw {
	static boolean pending;
}

/**
 * Short day names of cookie dates, and the linear blend of the noise generators.
 */
final class DayNames {
	static String[] shortNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	// a at t 0, b at t 1.
	static final float lerp(float a, float t, int check, float b) {
		return a + t * (b - a);
	}
}

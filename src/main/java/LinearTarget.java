/** The eye-linear texture-coordinate generation mode (GL 9216). */
final class LinearTarget {
	static TexGenMode mode = new TexGenMode();
}

/** The normal-map texture-coordinate generation mode (GL 34065). */
final class NormalTarget {
	static TexGenMode mode = new TexGenMode();
}

/** The reflection-map texture-coordinate generation mode (GL 34066). */
final class ReflectionTarget {
	static TexGenMode mode = new TexGenMode();
}

/** Archive 12. */
final class Archive12Ref {
	static GroupCache archive12;
}

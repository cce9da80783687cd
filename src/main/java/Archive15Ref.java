/** Archive 15. */
final class Archive15Ref {
	static GroupCache archive15;
}

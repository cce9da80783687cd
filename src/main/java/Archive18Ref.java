/** Archive 18, read by the spot type loader. */
final class Archive18Ref {
	static GroupCache archive18;
}

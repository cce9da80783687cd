/** Archive 22, read by the BAS type loader. */
final class Archive22Ref {
	static GroupCache archive22;
}

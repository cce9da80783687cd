/** Archive 9, read by the texture loader. */
final class Archive9Ref {
	static GroupCache archive9;
}

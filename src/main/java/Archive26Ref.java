/** Archive 26, read by the texture loader. */
final class Archive26Ref {
	static GroupCache archive26;
}

/** Archive 0, read by the light type loader. */
final class Archive0Ref {
	static GroupCache archive0;
}

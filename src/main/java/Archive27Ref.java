/** Archive 27. */
final class Archive27Ref {
	static GroupCache archive27;
}

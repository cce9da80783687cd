/** Archive 29. */
final class Archive29Ref {
	static GroupCache archive29;
}

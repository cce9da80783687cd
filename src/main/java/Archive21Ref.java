/** Archive 21, read by the quest type loader. */
final class Archive21Ref {
	static GroupCache archive21;
}

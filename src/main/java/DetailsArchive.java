/** Archive 23, which holds the group "details". */
final class DetailsArchive {
	static GroupCache archive23;
}

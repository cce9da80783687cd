/** Archive 4. */
final class ArchiveRefs {
	static GroupCache cache;
}

/** Archives 14 (kept packed) and 31. */
final class LateArchives {
	static GroupCache archive14;
	static GroupCache archive31;
}

/** Archive 32, loaded first with 33 and 13; dropped when loading completes. */
final class DefaultsHolder {
	static GroupCache cache;
}

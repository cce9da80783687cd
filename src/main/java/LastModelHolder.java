/** Archive 6, kept packed. */
final class LastModelHolder {
	static GroupCache lastModel;
}

/** Archive 7, the models the type loaders build from. */
final class StreamHolder {
	static GroupCache stream;
}

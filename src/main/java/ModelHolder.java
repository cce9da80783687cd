/** Archive 33, the loading-screen element groups; dropped when loading completes. */
final class ModelHolder {
	static GroupCache sharedModel;
}

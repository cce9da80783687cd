/** Whether the scene being built uses the toolkit's highest level (StaticElementLoader.loadStatics). */
final class FeatureFlags {
	static boolean highDetailWorld;
}

/** The shadow level of the scene being built (Preferences.getShadowLevel; StaticElementLoader.loadStatics). */
final class ShadowState {
	static int level;
}

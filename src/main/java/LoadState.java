/** Set while a font (ObjectDefinition.buildAnimatedModel) waits for frames or metrics not yet loaded. */
final class LoadState {
	static boolean enabled;

	/** One step of a region build done (StaticElementLoader.loadStatics); when counted, LoadProgress.step moves on. */
	static final void update(int check, boolean counted) {
		if (counted) {
			LoadProgress.step++;
		}
		RenderState.pump(true);
	}
}

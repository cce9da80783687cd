/** Moves the loading sequence on once updateLoading got past every block of the current stage. */
final class LoadProgress {
	/** Steps of the current region build (StaticElementLoader.loadStatics), counted by LoadState.update. */
	static int step;
	/** The bottom edge, in map units, of the main world-map view that the overview outlines (GradientPalette). */
	static int loadStep;

	/** Sets the stage after the current one in SoundTables.instruments, and reports it done. */
	static final int advance(int check) {
		LoadStage[] stages = SoundTables.instruments;
		for (int index = 0; index < stages.length - 1; index++) {
			if (stages[index] == SceneRenderer2.sceneCache) {
				SceneRenderer2.sceneCache = stages[index + 1];
				break;
			}
		}
		return 100;
	}
}

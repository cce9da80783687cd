/**
 * One stage of the loading sequence. GameStateUpdater.updateLoading runs the block of the stage
 * held in SceneRenderer2.sceneCache, and LoadProgress.advance moves it to the next one. value is
 * the progress bar's percent while the stage runs and completeValue the percent once it is done.
 * The stage texts (text, completeText) are localized strings of part ui.
 */
final class LoadStage {
	static final LoadStage memoryCheck = new LoadStage(false);
	static final LoadStage cacheOpen = new LoadStage(false);
	static final LoadStage defaultsLoad = new LoadStage(true);
	static final LoadStage earlyInit = new LoadStage(false);
	static final LoadStage bufferWait = new LoadStage(true);
	static final LoadStage rendererSetup = new LoadStage(false);
	static final LoadStage slotsCreate = new LoadStage(false);
	static final LoadStage archivesOpen = new LoadStage(false);
	static final LoadStage archivesWait = new LoadStage(true);
	static final LoadStage audioInit = new LoadStage(false);
	static final LoadStage extraSetup = new LoadStage(false);
	static final LoadStage configLoad = new LoadStage(true);
	static final LoadStage jagglLoad = new LoadStage(true);
	static final LoadStage jagdxLoad = new LoadStage(true);
	static final LoadStage jagmiscLoad = new LoadStage(true);
	static final LoadStage sw3dLoad = new LoadStage(true);
	static final LoadStage jaclibLoad = new LoadStage(true);
	static final LoadStage hw3dLoad = new LoadStage(true);
	static final LoadStage index31Wait = new LoadStage(false);
	static final LoadStage textureInit = new LoadStage(true);
	static final LoadStage definitionsInit = new LoadStage(true);
	static final LoadStage progressWait = new LoadStage(true);
	static final LoadStage huffmanLoad = new LoadStage(false);
	static final LoadStage index3Wait = new LoadStage(true);
	static final LoadStage index12Wait = new LoadStage(true);
	static final LoadStage index13Wait = new LoadStage(true);
	static final LoadStage detailsLoad = new LoadStage(true);
	static final LoadStage setupFinish = new LoadStage(false);
	static final LoadStage complete = new LoadStage(false);
	/** Reached after complete: loading is over. */
	static final LoadStage lastStage = new LoadStage(false);
	int value;
	int completeValue;
	/** Shown while the stage runs, followed by the percent where showsPercent is set. */
	LocalizedText text = ComponentFactory.loading;
	/** Shown once the stage is done, until the next one starts. */
	LocalizedText completeText = ComponentFactory.complete;
	/** Whether updateLoading's result is shown after the text as a percent. */
	final boolean showsPercent;

	private LoadStage(boolean showsPercent) {
		this.showsPercent = showsPercent;
	}

	/** The stages in the order updateLoading runs them, their bar values spread over 0-100. */
	static final LoadStage[] createStages(byte check) {
		LoadStage[] stages = { memoryCheck, cacheOpen, defaultsLoad, earlyInit, bufferWait, rendererSetup, slotsCreate, archivesOpen, archivesWait, audioInit, extraSetup, configLoad, jagglLoad, jagdxLoad, jagmiscLoad, sw3dLoad, jaclibLoad, hw3dLoad, index31Wait, textureInit, definitionsInit, progressWait, huffmanLoad, index3Wait, index12Wait, index13Wait, detailsLoad, setupFinish, complete, lastStage };
		int last = stages.length - 1;
		for (int index = 0; index < stages.length; index++) {
			stages[index].value = index * 100 / last;
			stages[index].completeValue = Math.min(100, (index + 1) * 100 / last);
		}
		return stages;
	}
}

final class LoadStates {
	/** The state that loading-screen elements report. */
	static LoadState defaultState = new LoadState();
}

final class ModeState {
	/** Index of the mode whose resources EntityBatch.syncModeState loaded last. */
	static int pendingIndex = -1;
}

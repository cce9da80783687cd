/**
 * A loading stage under the names that the plain loading screen (OverlayHandler) gives its
 * members: isEnabled is isReady, onTick refresh, refresh update (the drawing), flush markDirty and
 * getLimit getLoadPercent.
 */
interface TickHandler extends LoadingStage {
	boolean isEnabled(byte check);

	void onTick(int check);

	void refresh(boolean force, int check);

	void flush(boolean keep);

	int getLimit(int check);

	default int getLoadPercent(int check) {
		return getLimit(check);
	}

	default boolean isReady(byte check) {
		return isEnabled(check);
	}

	default void refresh(int check) {
		onTick(check);
	}

	default void markDirty(boolean flag) {
		flush(flag);
	}

	default void update(boolean force, int check) {
		refresh(force, check);
	}
}

/** A group of loading-screen elements that loads in the background while the client starts. */
interface LoadingStage {
	int getLoadPercent(int check);

	boolean isReady(byte check);

	void refresh(int check);

	void markDirty(boolean flag);

	void update(boolean force, int check);
}

/** An element of a loading-screen group (WidgetGroup): it loads its assets, then draws. */
interface Interactive {
	boolean hasContent(int check);

	void initViewport(byte check);

	void updateViewport(boolean update, byte check);
}

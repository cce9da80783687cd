final class SelectionInfo {
	/** Id passed with the last item selection (MenuEntry.selectItem). */
	static int lastId;
}

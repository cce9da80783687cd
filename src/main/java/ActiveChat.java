final class ActiveChat {
	/** The examine entry of the component whose dialog was opened last (DialogManager.openDialog). */
	static ChatRecord current;
}

/** The filter an NPC's options pass through while ActionOptions.filter is set. */
final class ActionFilter {
	/** The first commit shows only this call, so what it removes is not recovered, and no file sets ActionOptions.filter; the options come back as they are. */
	static final String[] apply(int check, String[] actions) {
		return actions;
	}
}

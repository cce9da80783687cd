/** Drops the selection that LinkedNode2.resetState ends with (GlobalRefs.selected). */
final class StateFlusher {
	static final void flushState(byte check) {
		GlobalRefs.selected = null;
	}
}

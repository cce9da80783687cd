/** After a toolkit change or in place of one (SmoothFilter.applyParams): the whole interface is laid out and drawn again. */
final class SceneCleaner {
	static final void clear(int check, boolean force) {
		Layout.invalidate(check);
	}
}

/**
 * Called at the end of a region load (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing.
 */
final class Sounds {
	static final void reset(int check) {
	}
}

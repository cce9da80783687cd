/**
 * Called last in a region load (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing.
 */
final class Timers {
	static final void reset(int check) {
	}
}

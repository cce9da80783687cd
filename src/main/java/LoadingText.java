/**
 * Called with the caches cleared before a region's scene is built (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing.
 */
final class LoadingText {
	static final void reset(boolean flag, byte check) {
	}
}

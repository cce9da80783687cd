/**
 * Called with the caches cleared before a region's scene is built (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing. No job needs it: it is handed only a
 * flag and a check value, the loading box of a region load is drawn before it
 * (LoadingMessage.show), and the region is built, drawn and played in without it (WorldSceneTest).
 */
final class LoadingText {
	static final void reset(boolean flag, byte check) {
	}
}

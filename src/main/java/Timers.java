/**
 * Called last in a region load (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing. No job needs it: it is handed only a
 * check value after the switch to the game (state 10), and the game goes on without it
 * (WorldSceneTest: the region built, then a loc's option sent and answered).
 */
final class Timers {
	static final void reset(int check) {
	}
}

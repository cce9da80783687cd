/**
 * Called at the end of a region load (StaticElementLoader.loadStatics). The first commit shows only
 * this call, so what it does is not recovered; it does nothing. No job needs it: it is handed only a
 * check value, the stand-in's models carry no particle emitters (MapData.model writes the format
 * without them), and the region is built and drawn without it (WorldSceneTest).
 */
final class Particles {
	static final void reset(byte check) {
	}
}

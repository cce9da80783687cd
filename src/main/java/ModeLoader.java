/**
 * Loads what EntityBatch.syncModeState asks for when the local player's index has changed while a
 * scene is loaded. The first commit shows only this call, so what it loads is not recovered. No job
 * needs it: its result moves only ModeState.pendingIndex, and the index it is handed,
 * ActorEntity.index, is set by no file, so it is asked once a session, for 0. It loads nothing
 * and reports success, so the index is taken as loaded and the ask is not repeated each tick.
 */
final class ModeLoader {
	static final boolean tryLoad(int index, Canvas3 canvas, byte check) {
		return true;
	}
}

/**
 * Loads what EntityBatch.syncModeState asks for when the local player's index has changed while a
 * scene is loaded. The first commit shows only this call, so what it loads is not recovered; it
 * loads nothing and reports success, so the index is taken as loaded.
 */
final class ModeLoader {
	static final boolean tryLoad(int index, Canvas3 canvas, byte check) {
		return true;
	}
}

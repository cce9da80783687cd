/** StaticElementLoader's name for SceneHelper.flushPending: keeps the sound mixers fed during a long region build. */
final class TaskQueue {
	static final void flushPending(int check) {
		SceneHelper.flushPending(check);
	}
}

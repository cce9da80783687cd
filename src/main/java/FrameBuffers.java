/** Cache of per-frame buffers that SceneHelper2.clearFrame empties. */
final class FrameBuffers {
	static LruCache main = new LruCache(16);
}

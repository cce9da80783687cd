/**
 * Called by GameStateUpdater when loading completes, with 2048 and EnumTypeLoader.sharedPool. The
 * first commit shows only this call, so what it allocates is not recovered; it does nothing. No
 * job needs it: the pool it is handed, EnumTypeLoader.sharedPool, is set by no file, so it is
 * always null, and no file takes a buffer from the byte-array pools of BufferPool that it might
 * fill (BufferPool.acquireBuffer has no caller).
 */
final class Buffers {
	static final void allocate(int size, Object pool) {
	}
}

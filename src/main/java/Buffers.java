/**
 * Called by GameStateUpdater when loading completes, with 2048 and EnumTypeLoader.sharedPool. The
 * first commit shows only this call, so what it allocates is not recovered; it does nothing.
 */
final class Buffers {
	static final void allocate(int size, Object pool) {
	}
}

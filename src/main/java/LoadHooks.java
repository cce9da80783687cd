/**
 * Called by GameStateUpdater once the definition loaders and the var state exist. The first
 * commit shows only this call, so what it runs is not recovered; it does nothing.
 */
final class LoadHooks {
	static final void afterDefinitions(int check) {
	}
}

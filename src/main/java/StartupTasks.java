/**
 * Called by GameStateUpdater once the definition loaders exist. The first commit shows only this
 * call, so what it runs is not recovered; it does nothing.
 */
final class StartupTasks {
	static final void run(int check) {
	}
}

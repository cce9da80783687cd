/**
 * Called by GameStateUpdater once the definition loaders and the var state exist. The first
 * commit shows only this call, so what it runs is not recovered; it does nothing. No job needs it:
 * it is handed only a check value, and the later stages, the login screen, the login and the game
 * screen run on what the stages around it make (the README's start; LoginScreenTest,
 * GameScreenTest).
 */
final class LoadHooks {
	static final void afterDefinitions(int check) {
	}
}

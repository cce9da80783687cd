/**
 * Called by GameStateUpdater with archive 32 once it is in. The first commit shows only this call,
 * so what it reads from the archive is not recovered; it keeps the archive and does nothing else.
 */
final class DefaultsInit {
	static GroupCache archive;

	static final void init(byte check, GroupCache defaults) {
		archive = defaults;
	}
}

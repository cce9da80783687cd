/**
 * Called by GameStateUpdater with archive 8 once every weighted archive is in. The first commit
 * shows only this call, so what it prepares is not recovered; it keeps the archive and does
 * nothing else.
 */
final class CacheSetup {
	static GroupCache archive;

	static final void prepare(boolean check, GroupCache sprites) {
		archive = sprites;
	}
}

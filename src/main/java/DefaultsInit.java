/**
 * Called by GameStateUpdater with archive 32 once it is in. The first commit shows only this call,
 * so what it reads from the archive is not recovered; it keeps the archive and does nothing else.
 * It is the one call between archive 32 coming in and the loading fonts' ids being read
 * (TerrainRenderer2.getTextureIds), but no file of the first commit names those fonts or holds a
 * list of them, so the ids keep their default 0: group 0 of archives 13 and 32.
 */
final class DefaultsInit {
	static GroupCache archive;

	static final void init(byte check, GroupCache defaults) {
		archive = defaults;
	}
}

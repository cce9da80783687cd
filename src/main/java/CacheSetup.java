/**
 * Called by GameStateUpdater with archive 8 once every weighted archive is in. The first commit
 * shows only this call, so what it prepares is not recovered; it keeps the archive and does
 * nothing else. The font ids are read again just after it, and the sprite group ids that
 * GlTexture2.countFlags and SpriteLoader.loadSprites read later; nothing in the first commit names
 * those groups, so they keep their default 0.
 */
final class CacheSetup {
	static GroupCache archive;

	static final void prepare(boolean check, GroupCache sprites) {
		archive = sprites;
	}
}

/**
 * Where an archive (GroupCache) gets its reference table and its packed groups from. The js5
 * loader (ArchiveLoader) takes them from the disk cache or the server.
 */
abstract class SceneSource {
	// 1 while the local player stands in one of the areas that SpriteCache.updateHover tests, else 0.
	static int flagValue;
	/** The console input line's cursor, 0 to PendingName.text.length(). */
	static int lastMode;

	abstract FrameArchive getEntry(byte check);

	abstract byte[] readBytes(int group, int mode);

	abstract int probe(int group, boolean check);

	abstract void apply(boolean check, int group);
}

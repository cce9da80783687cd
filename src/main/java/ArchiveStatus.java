/**
 * The js5 loader of each archive, by archive id, as ArchiveFactory.loadFile makes them; the
 * loading screen reads their progress.
 */
final class ArchiveStatus {
	static ArchiveLoader[] entries = new ArchiveLoader[37];
}

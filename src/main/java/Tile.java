/** A script text packet and a flag that scripts read. */
final class Tile {
	/** Whether a name character counts as a space (TileRenderer3.trimAndFilter): space, no-break space, '_' or '-'. */
	static final boolean isSpace(char c, int check) {
		return c == ' ' || c == '\u00a0' || c == '_' || c == '-';
	}

	/** Camera roll (0..16383) of the last frame, kept for picking (ArchiveDownloader.setConfig). */
	static int setting;
	/** A second script string packet (3106). */
	static TypeFactory textPacket = new TypeFactory(88, -1);
	/** Read by scripts (3325). */
	static boolean enabled;
}

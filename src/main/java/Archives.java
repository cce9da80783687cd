/** The archives that many classes read, opened by GameStateUpdater.updateLoading. */
final class Archives {
	/** Archive 5: map squares "m", "l", "um" and "ul" by region. */
	static GroupCache mapArchive;
	/** Archive 8: sprites. */
	static GroupCache spriteArchive;
	/** Archive 13: font metrics, loaded first for the loading screen. */
	static GroupCache fontMetrics;
}

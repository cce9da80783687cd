/** The area types of the config archive (AreaRefs.areaTypes), and archive 11; loading only builds them. */
final class AreaTypeLoader {
	static GroupCache archive11;
	private GameUtil util;
	private int mode;
	private GroupCache configArchive;

	AreaTypeLoader(GameUtil util, int mode, GroupCache configArchive) {
		this.util = util;
		this.mode = mode;
		this.configArchive = configArchive;
	}
}

/** The param types of the config archive (Archive30Ref.paramTypes); loading only builds it. */
final class ParamTypeLoader {
	private GameUtil util;
	private int mode;
	private GroupCache configArchive;

	ParamTypeLoader(GameUtil util, int mode, GroupCache configArchive) {
		this.util = util;
		this.mode = mode;
		this.configArchive = configArchive;
	}
}

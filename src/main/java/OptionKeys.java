/** The preference key whose flag turns the extra loc options off (GameStateUpdater, NpcTypeLoader.setEnabled). */
final class OptionKeys {
	static int flagKey;
}

/** Counts the option entries of NPCs (LoadingScreen.addEntityMenuOptions). */
final class ActionStats {
	static int entries;
}

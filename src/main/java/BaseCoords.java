/** Counts the attack entries of NPCs listed apart (LoadingScreen.addEntityMenuOptions). */
final class BaseCoords {
	static int attackEntries;
}

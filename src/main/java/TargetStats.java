/** Counts the targeting entries on NPCs (LoadingScreen.addEntityMenuOptions). */
final class TargetStats {
	static int entries;
}

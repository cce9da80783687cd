/** Per-game limits. */
final class Limits {
	/** The number of login screen texts of each game, by game id (5422). */
	static int[] counts = {16};
}

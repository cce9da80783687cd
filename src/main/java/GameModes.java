/**
 * The game whose level tags read "rating" rather than "level" (ComponentFactory.altLevelPrefix) when
 * it is the one running (SpriteTile.cachedHandler). Only the main game is defined, so it stays null.
 */
final class GameModes {
	static GameUtil alternate;
}

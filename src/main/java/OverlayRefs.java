/** Count of the player vars flagged as defaults while loading (GameStateUpdater). */
final class OverlayRefs {
	static int defaultVarCount;
}

/** The area type loader that GameStateUpdater builds. */
final class AreaRefs {
	static AreaTypeLoader areaTypes;
}

/** The fog colour of the scene being built, -1 for none (StaticElementLoader.loadStatics). */
final class UnderwaterMode {
	static int fogColour;
}

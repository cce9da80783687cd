/** The text tables (GameStateUpdater makes the loader; ClientStateProbe reads it). */
final class EnumRefs {
	static EnumTypeLoader enumTypes;
}

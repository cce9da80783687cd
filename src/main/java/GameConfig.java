final class GameConfig {
	/** Cleared by the preference script opcodes (6001 on) once they have saved the preferences. */
	static boolean modified;
	/** The structs (6800-6804). */
	static StructLoader structs = StructLoader.instance;
}

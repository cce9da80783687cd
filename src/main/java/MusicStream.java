/**
 * The archive that the playing track was loaded from.
 */
final class MusicStream {
	static GroupCache current;
}

/**
 * How much the music gain drops per tick while fading out.
 */
final class MusicFadeSettings {
	static int step;
}

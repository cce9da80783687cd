/**
 * The music fade state: 0 idle, 1 fading the playing track out, 2 switching to the queued track.
 */
final class MusicFader {
	static int state;
}

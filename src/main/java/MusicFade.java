/** Whether the music volume is being faded; a direct volume change ends it. */
final class MusicFade {
	static boolean fading;
}

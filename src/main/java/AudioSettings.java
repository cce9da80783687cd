/**
 * Whether sound is mixed and played in stereo; SoundSystem.init sets it with the sample rate.
 */
final class AudioSettings {
	static boolean stereo;
}

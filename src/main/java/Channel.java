/**
 * What an AudioStream plays from (a ByteRangeBuffer sample). SoundMixer counts in frameRate the
 * channels that its streams from this source were admitted with in the current schedule.
 */
abstract class Channel extends CacheNode2 {
	int frameRate;
}

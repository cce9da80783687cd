/**
 * Base for sample producers chained through next3: writeSamples mixes samples into the buffer
 * through fillSamples while ready is set, and otherwise only advances the stream through
 * skipSamples by the same length.
 */
abstract class AudioStream extends CacheNode2 {
	
	AudioStream next3;
	Channel outputStream;
	int position;
	volatile boolean ready = true;
	
	int getVolume() {
		return 255;
	}
	
	abstract void skipSamples(int length);
	
	abstract int getChannelCount();
	
	final void writeSamples(int[] buffer, int offset, int length) {
		if (ready) {
			fillSamples(buffer, offset, length);
		} else {
			skipSamples(length);
		}
	}
	
	abstract AudioStream createCopy();
	
	abstract void fillSamples(int[] buffer, int offset, int length);
	
	abstract AudioStream copy();

	public AudioStream() {}
}

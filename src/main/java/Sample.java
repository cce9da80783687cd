/**
 * An event that SoundMixer2 runs at a set sample time. nextTime is called when the time comes and
 * gives the next time, or a negative value to drop the event, which detach then releases.
 */
abstract class Sample extends CacheNode2 {
	int time;

	abstract int nextTime(SoundMixer2 mixer);

	abstract void detach();
}

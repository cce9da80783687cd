/**
 * The scene's lights (ids in region cells are their index plus one), the move mode that
 * moveActor leaves for its caller, and a quiet sleep.
 */
final class ThreadUtil {
	static SynthTone[] tones = new SynthTone[255];
	static int moveMode;

	static final void sleep(int check, long millis) {
		TrigTables2.sleepQuietly(millis, 4096);
	}
}

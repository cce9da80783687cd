/**
 * The sound resources that MidiSynth.disposeShared releases: the instance in use and its shutdown.
 * ResourceRefs.current names what it was last handed.
 */
final class SharedResources {
	static SharedResources instance;
	/** Set once shut down; a shut-down instance hands out nothing more. */
	boolean closed;

	final void shutdown(boolean check) {
		closed = true;
	}
}

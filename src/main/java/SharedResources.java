/**
 * The sound resources that MidiSynth.disposeShared releases: the instance in use and its shutdown.
 * ResourceRefs.current names what it was last handed.
 */
final class SharedResources {
	/** The view range in tiles of a scene (SceneBase.initScene) for each draw distance, 0 to 4. */
	static int[] mipmapCounts = { 20, 25, 30, 40, 50 };
	/** The same with Preferences.alternateMipmaps. */
	static int[] alternateCounts = { 15, 20, 25, 30, 35 };
	static SharedResources instance;
	/** Set once shut down; a shut-down instance hands out nothing more. */
	boolean closed;

	final void shutdown(boolean check) {
		closed = true;
	}
}

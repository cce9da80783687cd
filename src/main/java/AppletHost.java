/**
 * One drawing context of the pure-Java toolkit (SoftwareRenderer2.sprites): the toolkit finds
 * the context of the calling thread by its owner (submitTask).
 */
abstract class AppletHost {
	static int counter;
	SoftwareRenderer2 renderer;
	Runnable owner;

	AppletHost(SoftwareRenderer2 renderer) {
		this.renderer = renderer;
	}

	// Binds the context to a thread, or frees it with null.
	final void setOwner(Runnable owner, boolean guard) {
		this.owner = owner;
	}

	// Rebuilds the per-context buffers after the toolkit's surface changed size.
	abstract void resetStream(int guard);
}

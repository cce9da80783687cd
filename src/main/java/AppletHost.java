/**
 * One drawing context of the pure-Java toolkit (SoftwareRenderer2.sprites): the toolkit finds
 * the context of the calling thread by its owner (submitTask).
 */
abstract class AppletHost {
	static int counter;
	SoftwareRenderer2 renderer;
	Runnable owner;
	// The bound pass's viewport, as the models drawn on this context test against it: the
	// largest x that needs no clipping and the screen position of the view centre.
	int maxX;
	int originX;
	int originY;
	// Scratch models that the models drawn on this context build into.
	Model4 sharedModel;
	Model4 shadowModel;
	Model4 linkedModel;
	Model4 mergeModel;
	Model4 copyModel;
	Model4 lastModel;
	Model4 tempModel;
	Model4 animModel;
	Model4 litModel;
	Model4 boundsModel;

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

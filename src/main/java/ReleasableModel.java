/** A loc whose model can be let go when the scene is taken down (GroupCache.releaseLocations). */
interface ReleasableModel {
	/** keep false drops the model as well; true only clears its state. */
	void release(boolean keep);
}

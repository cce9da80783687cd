/** A cache that SphereMapEffect.flushStates drops an id from; no other file names it. */
final class ModelResources {
	static LruCache cache = new LruCache(64);
}

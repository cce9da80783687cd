/** A cache that SphereMapEffect.flushStates drops an id from; no other file names it. */
final class PoolResources {
	static LruCache pool = new LruCache(64);
}

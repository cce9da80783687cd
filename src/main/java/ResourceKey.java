/**
 * Key of an object in ResourceLoader's cache: a long hash to find its entries, and a full match
 * to tell apart the entries that share one hash.
 */
abstract class ResourceKey {
	abstract long getKey(int check);

	abstract boolean matches(ResourceKey key, int check);
}

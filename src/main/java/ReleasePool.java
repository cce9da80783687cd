/** Adds up the amounts that CacheFile.releaseAll's sweep reports. */
final class ReleasePool {
	int total;

	final void add(int check, int amount) {
		total += amount;
	}
}

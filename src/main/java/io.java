// Counters that SpriteTile.resetWorldState sets to 0.
final class io {
	static int a;
	static int b;
	static int c;
	static int f;
	// The sum of what CacheFile.releaseAll's sweep reported (a guess: nothing reads it back).
	static ReleasePool pool = new ReleasePool();
}

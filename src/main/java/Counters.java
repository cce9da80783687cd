final class Counters {
	/** The value NullInputStream.configure was last given. */
	static int spareCount;
}

/**
 * Integer holder whose toString always throws IllegalStateException after counting the call;
 * clearScratch(-12480) drops the shared scratch array.
 */
final class Sentinel {

	int value;
	static int scratch[] = new int[1];
	static int toStringCount;

	public final String toString() {
		toStringCount++;
		throw new IllegalStateException();
	}

	Sentinel(int i) {
		value = i;
	}

	public static void clearScratch(int i) {
		if (i != -12480)
			return;
		else {
			scratch = null;
			return;
		}
	}

}

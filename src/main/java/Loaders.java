/**
 * Flag test that IsaacRandom.checkFlags joins to its blocked tests: it holds for values with some
 * of the 0x37 bits, the values that AbstractScene.isPassable leaves to its other tests.
 */
final class Loaders {
	static final boolean matches(int value, int check, int flags) {
		return (0x37 & value) != 0;
	}
}

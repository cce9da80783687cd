import java.util.Random;

/**
 * Random numbers for the procedural textures.
 */
final class RandomUtil {
	// A value from 0 up to, but not including, bound (which must be positive).
	static final int rollRandomInt(byte check, int bound, Random random) {
		return random.nextInt(bound);
	}
}

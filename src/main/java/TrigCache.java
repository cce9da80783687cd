/**
 * Sine and cosine of 256 steps around the circle, scaled by 4096, for the procedural textures.
 */
final class TrigCache {
	static int[] sine;
	static int[] cosine;

	static final void initTrigTables(int check) {
		if (sine != null)
			return;
		sine = new int[256];
		cosine = new int[256];
		for (int i = 0; i < 256; i++) {
			double angle = (double) i * Math.PI * 2.0 / 256.0;
			sine[i] = (int) (Math.sin(angle) * 4096.0);
			cosine[i] = (int) (Math.cos(angle) * 4096.0);
		}
	}
}

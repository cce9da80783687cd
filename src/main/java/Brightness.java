/** Applies the brightness preference (1 to 4) to the toolkit; 3 is a factor of 1.0, as in SpriteCache.drawScene. */
final class Brightness {
	static final void apply(int level, byte check) {
		LocationSpawn.activeRenderer.setBrightness(level * 0.1F + 0.7F);
	}
}

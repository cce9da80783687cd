/** Texture quality setting. */
final class TextureQuality {
	/** Sets the texture quality, 0 to 2 (6023); a toolkit without full support keeps level 1. */
	static final void set(int quality, boolean check) {
		Quality.level = quality;
		Canvas3 renderer = LocationSpawn.activeRenderer;
		if (renderer != null) {
			if (!renderer.hasFullSupport()) {
				Quality.level = 1;
			}
			renderer.setTextureFilter(Quality.level);
		}
	}
}

/** Lighting detail, and a camera mode test. */
final class LightingUpdate {
	/** Applies the lighting detail option (6017): without it the toolkit's point lights are off. */
	static final void apply(byte check) {
		if (!Preferences.instance.lightingDetail && LocationSpawn.activeRenderer != null) {
			LocationSpawn.activeRenderer.setLights(0, new Clip[0]);
		}
	}

	/** Whether the scripted camera moves or looks towards a target (6406), camera mode 2. */
	static final boolean isEnabled(int check) {
		return FrameTransform.iterationCount == 2;
	}
}

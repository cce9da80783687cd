/** Restores the scene lighting after a script's custom values. */
final class LightingReset {
	/**
	 * Drops the script-set lighting (5425, and each region's load before its scene is built): the
	 * light's levels and direction go back to the values their fields start with, the other values
	 * to unset, the derived caches are cleared, and the toolkit is handed the light and the
	 * brightness level, so that the scene built next is lit as the frames after it light it.
	 */
	static final void restore(byte check) {
		SceneColours.ambient = 0;
		LoginTexts.diffuseColour = 0.7F;
		Lighting.intensity = 1.2F;
		Fog.colour = 0;
		RenderUtil.lastMode = -50;
		StatTracker.threshold = -60;
		LightState.directionZ = -120;
		ShadowSettings.density = 0;
		FogSettings.distance = 0;
		SkySettings.colour = 0;
		SkyBox.id = 0;
		Renderers.scene.setParameter((byte) 113, RenderUtil.lastMode);
		Renderers.scene.setParameter((byte) 127, StatTracker.threshold);
		Renderers.scene.setParameter((byte) 125, LightState.directionZ);
		Renderers.scene.setParameter((byte) 118, 0);
		Renderers.scene.setParameter((byte) 122, 0);
		Session.lightCache = null;
		ModelCache.lit = null;
		GroundCache.tiles = null;
		SpriteCache.shaded = null;
		TextureCache.colours = null;
		SkyCache.gradient = null;
		FogCache.table = null;
		ShadowCache.map = null;
		SpriteCache.drawScene((byte) 96);
	}
}

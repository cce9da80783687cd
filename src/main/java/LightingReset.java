/** Restores the scene lighting after a script's custom values. */
final class LightingReset {
	/**
	 * Drops the script-set lighting (5425): the light direction goes back to the values its fields
	 * start with, the other values to unset, and the derived caches are cleared.
	 */
	static final void restore(byte check) {
		SceneColours.ambient = 0;
		LoginTexts.diffuseColour = 0;
		Lighting.intensity = 0;
		Fog.colour = 0;
		RenderUtil.lastMode = 0;
		StatTracker.threshold = -60;
		LightState.directionZ = -50;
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
	}
}

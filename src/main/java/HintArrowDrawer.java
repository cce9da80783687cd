/**
 * Draws a hint arrow's icon on the minimap. dx and dy are the target's offset in tiles; the icon
 * is drawn only when the target lies farther than the square root of minDistanceSq in scene units
 * (128 a tile), since a near target shows its arrow in the scene.
 */
final class HintArrowDrawer {
	/** The hint icons, by arrow style. */
	static ColorTexture[] sprites;

	static final void draw(byte check, int dy, ObjectDefinition component, int screenX, ClipShape clip, int style, long minDistanceSq, int dx, int screenY) {
		long sceneX = dx * 128L;
		long sceneY = dy * 128L;
		if (sprites == null || style < 0 || style >= sprites.length) {
			return;
		}
		if (sceneX * sceneX + sceneY * sceneY > minDistanceSq) {
			SceneBase.drawMarker(dy, dx, screenX, screenY, clip, component, sprites[style], 39);
		}
	}
}

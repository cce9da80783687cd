import java.awt.Canvas;

/**
 * Makes the toolkit of a kind: 0 the pure-Java one, 1 OpenGL, 2 Direct3D (loaded by reflection).
 * Any other kind has no toolkit here and throws, so the caller falls back to kind 0.
 */
final class ToolkitFactory {
	static final Canvas3 create(byte check, int samples, Canvas canvas, int type, Callback2 textures, GroupCache shaders) {
		if (type == 0) {
			return new PixelRenderer(canvas, textures);
		}
		if (type == 1) {
			return InputController.createRenderer(samples, (byte) -39, canvas, textures);
		}
		if (type == 2) {
			return ToolkitLoader.loadToolkit(20831, shaders, canvas, samples, textures);
		}
		throw new IllegalArgumentException("toolkit " + type);
	}
}

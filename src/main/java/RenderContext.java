import java.awt.Canvas;

/**
 * The OpenGL toolkit.
 */
final class RenderContext extends RenderContext2 {
	RenderContext(Canvas canvas, Callback2 textureSource, int mode) {
		super(textureSource);
	}
}

/**
 * Base of the GL toolkit's fixed-function material effects (environment, sphere and scrolling
 * texture-coordinate effects), each built on the toolkit that draws with it.
 */
abstract class BaseEffect {
	static int[] values = new int[25];
	RenderContext context;

	BaseEffect(RenderContext context) {
		this.context = context;
	}
}

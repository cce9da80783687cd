/**
 * Material effect slot 7 of RenderPipeline. The files give no GL steps of its own, so it keeps
 * BaseEffect's: the toolkit's current state is left as it is.
 */
final class ColorShader extends BaseEffect {
	// The sprite (archive 8) of the menu frame's bottom edge; -1 until named, and the frame is drawn without it.
	static int footerSpriteId = -1;
	ColorShader(RenderContext context) {
		super(context);
	}
}

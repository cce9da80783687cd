/**
 * Material effect slot 6 of RenderPipeline. The files give no GL steps of its own, so it keeps
 * BaseEffect's: the toolkit's current state is left as it is.
 */
final class UnlitShader extends BaseEffect {
	// The right side of the menu frame: the left side sprite mirrored (RenderPipeline.drawPanel).
	static ColorTexture rightSide;
	UnlitShader(RenderContext context) {
		super(context);
	}
}

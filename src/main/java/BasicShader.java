/**
 * Material effect slot 1 of RenderPipeline. The files give no GL steps of its own, so it keeps
 * BaseEffect's: the toolkit's current state is left as it is.
 */
final class BasicShader extends BaseEffect {
	BasicShader(RenderContext context) {
		super(context);
	}
}
